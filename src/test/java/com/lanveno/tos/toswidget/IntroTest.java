/*
 * Robolectric test of the Intro activity: its two message pages alternate on each tap of the intro
 * view while the counter shows 1/2 or 2/2. Its looping background music pauses and resumes with
 * the activity, and after a stop and restart a new player takes over.
 */
package com.lanveno.tos.toswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import com.lanveno.tos.zh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

  @Test
  public void pagesTurnOnTapAndMusicFollowsTheScreen() {
    // The host's part: the media info of the bundled raw resource.
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource(RuntimeEnvironment.getApplication(),
            Uri.parse("android.resource://com.lanveno.tos.zh/" + R.raw.bgm)),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    // The media info registered above lets ShadowMediaPlayer prepare the bundled track, 1000 ms
    // long with no preparation delay.
    ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class).setup();
    Intro intro = controller.get();
    TextView msg = intro.findViewById(R.id.msg);
    TextView page = intro.findViewById(R.id.page);
    String firstMessage = msg.getText().toString();
    assertTrue(firstMessage.startsWith("召喚師您好"));
    assertEquals("1/2", page.getText().toString());
    assertTrue(intro.mp.isPlaying());
    assertTrue(intro.mp.isLooping());

    intro.findViewById(R.id.intro).performClick();
    assertEquals("2/2", page.getText().toString());
    assertTrue(msg.getText().toString().startsWith("普遍機種"));

    // A second tap wraps back to page 1.
    intro.findViewById(R.id.intro).performClick();
    assertEquals("1/2", page.getText().toString());
    assertEquals(firstMessage, msg.getText().toString());

    controller.pause();
    assertFalse(intro.mp.isPlaying());
    controller.resume();
    assertTrue(intro.mp.isPlaying());

    // After stop and restart the first player has been released to END and a new one is playing,
    // so mp is replaced rather than reused.
    MediaPlayer first = intro.mp;
    controller.pause().stop().restart().resume();
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    assertTrue(intro.mp.isPlaying());
  }
}
