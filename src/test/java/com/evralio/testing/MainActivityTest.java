/*
 * Robolectric test that a MainActivity, started once a Unity activity exists, logs its package
 * name and a launch intent for the Unity activity under the tag intentteseting, and logs onDestroy
 * when it is destroyed.
 */
package com.evralio.testing;

import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @After
  public void gameStops() {
    // UnityPlayer.currentActivity is static, so without this the activity made by one test would
    // still be set in the next.
    UnityPlayer.currentActivity = null;
  }

  @Test
  public void logsTheGameAndItsOwnDestruction() {
    Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class).setup();
    assertTrue(logged("getPackageName com.lanveno.tos.zh"));
    assertTrue(logged("launchIntent.toString Intent { "
        + "cmp=com.lanveno.tos.zh/com.unity3d.player.UnityPlayerActivity }"));

    controller.destroy();
    assertTrue(logged("onDestroy"));
  }

  private static boolean logged(String message) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("intentteseting")) {
      if (item.msg.equals(message)) {
        return true;
      }
    }
    return false;
  }
}
