/*
 * Robolectric tests drive the TosWidget provider the way the system would: they place a widget
 * through the shadowed AppWidgetManager, deliver the game's broadcast, fire the alarm the provider
 * scheduled, and then read the views the widget manager holds for a widget id. Broadcasts and
 * alarm intents are only handled when the main looper is idled, so sendUser and tick both idle it
 * before returning. TosWidget keeps static state across tests (icon, download URL, click intents
 * and the active flag), and the teardown restores all of it so that test order does not matter.
 */
package com.lanveno.tos.toswidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lanveno.tos.zh.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TosWidgetTest.ShadowUpdatingAppWidgetManager.class)
public class TosWidgetTest {

  /** The host's part: Android updates every widget of the provider, Robolectric's shadow none. */
  @Implements(AppWidgetManager.class)
  public static class ShadowUpdatingAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
      // Passes the views to the per-id update for every id the shadow holds for that provider, so
      // views pushed by component name become visible through getViewFor.
      updateAppWidget(getAppWidgetIds(provider), views);
    }
  }

  /**
   * Read when the test instance is built, before any test rewrites the static URL, so teardown can
   * restore it.
   */
  private final String defaultUrl = TosWidget.downloadURL;
  private Context context;
  private ShadowAppWidgetManager widgets;
  private ShadowAlarmManager alarms;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    widgets = shadowOf(AppWidgetManager.getInstance(context));
    alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
  }

  @After
  public void resetWidgetState() throws Exception {
    // Disabling cancels the alarm and clears the active flag, as the removal test checks, so no
    // alarm leaks into the next test.
    new TosWidget().onDisabled(context);
    TosWidget.icon = null;
    TosWidget.downloadURL = defaultUrl;
    // These static fields are cleared through reflection; passing null as the target works only
    // because they are static.
    for (String name : new String[] {"onClickIntent", "pendingOnClickIntent"}) {
      Field field = TosWidget.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, null);
    }
  }

  @Test
  public void placingTheWidgetShowsTheLoginPromptSchedulesTheAlarmAndOpensTheGameOnTap() {
    // With recreation on, each update rebuilds the view, so what is read reflects only the latest
    // RemoteViews and not earlier ones merged together.
    widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a host showing only the last views
    View view = widgets.getViewFor(placeWidget());

    assertTrue(TosWidget.isActive(context));
    assertEquals("請登入!", text(view, R.id.name));
    assertEquals(View.GONE, view.findViewById(R.id.rank).getVisibility());
    assertEquals(View.GONE, view.findViewById(R.id.bottomLinearLayout).getVisibility());
    assertEquals(R.drawable.defaulticon, shadowOf(image(view).getDrawable()).getCreatedFromResId());
    // No user has been broadcast yet, so the alarm comes from placing the widget and repeats every
    // 10000 ms.
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(10000, alarm.getIntervalMs());
    Intent tick = shadowOf(alarm.operation).getSavedIntent();
    assertEquals("ALARM_ACTION", tick.getAction());
    assertEquals(MyReceiver.class.getName(), tick.getComponent().getClassName());

    // The click fires the root layout's pending intent; its target is the next activity the
    // application records as started.
    view.findViewById(R.id.root_layout).performClick();
    assertEquals(DummyActivity.class.getName(),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
            .getComponent().getClassName());
  }

  @Test
  public void theGamesBroadcastStoresOnlyItsOwnPackagesUserAndSetsTheAlarm() {
    SharedPreferences stored =
        context.getSharedPreferences(TosWidget.PACKAGE_NAME, Context.MODE_PRIVATE);
    // A broadcast naming another package leaves the preferences empty, yet it still schedules the
    // alarm.
    sendUser("com.other.game", 5, 20, 100, 0);
    assertFalse(stored.contains(TosWidget.SP_USERINFO_NAME));
    assertNotNull(alarms.peekNextScheduledAlarm());

    sendUser(context.getPackageName(), 5, 20, 100, 0);
    assertEquals("Alice", stored.getString(TosWidget.SP_USERINFO_NAME, null));
    assertEquals(5, stored.getInt(TosWidget.SP_USERINFO_HELPER_CARD_ID, 0));
  }

  @Test
  public void alarmTickShowsTheUserWithRecoveredStaminaCappedAtMax() {
    // The bitmap is saved under "5", the helper card id sent below, so the icon comes from the
    // file and no download starts.
    FileManager.saveBitmap(context, "5", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    int id = placeWidget();
    // Stamina is 20, the last point came 100 s ago, and one point takes 10 s, so 20 + 100/10 = 30
    // is shown.
    sendUser(context.getPackageName(), 5, 20, 100, 100);
    tick();
    View view = widgets.getViewFor(id);
    assertEquals("Alice", text(view, R.id.name));
    assertEquals("UID: 123", text(view, R.id.uid));
    assertEquals("等級: 50", text(view, R.id.rank));
    assertEquals("30/100", text(view, R.id.text_stamina));
    ProgressBar stamina = view.findViewById(R.id.stamina);
    assertEquals(30, stamina.getProgress());
    assertEquals(100, stamina.getMax());

    // 95 + 10 = 105, which is capped at the maximum, so "100/100" is shown.
    sendUser(context.getPackageName(), 5, 95, 100, 100);
    tick();
    assertEquals("100/100", text(widgets.getViewFor(id), R.id.text_stamina));
  }

  @Test
  public void alarmTickWhileInactiveCancelsTheAlarm() {
    placeWidget();
    TosWidget.setActive(context, false);
    tick();
    assertTrue(alarms.getScheduledAlarms().isEmpty());
  }

  @Test
  public void helperCardIconIsDownloadedOnceAndThenLoadedFromTheKeptFile() throws Exception {
    BufferedImage png = new BufferedImage(5, 3, BufferedImage.TYPE_INT_ARGB);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageIO.write(png, "png", bytes);
    AtomicInteger requests = new AtomicInteger();
    // Port 0 lets the system pick a free port, which is read back below.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/icons/7.png", exchange -> {
      requests.incrementAndGet();
      exchange.sendResponseHeaders(200, bytes.size());
      exchange.getResponseBody().write(bytes.toByteArray());
      exchange.close();
    });
    server.start();
    try {
      // The provider replaces @num with the helper card id, so the request goes to /icons/7.png;
      // the context matches on the path only, so any query value still reaches the handler.
      TosWidget.downloadURL = "http://127.0.0.1:" + server.getAddress().getPort()
          + "/icons/@num.png?t=@current_time_stamp";
      // An older icon file for card 3 exists before the download, and it is expected to be deleted
      // once card 7's icon is kept.
      FileManager.saveBitmap(context, "3", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
      sendUser(context.getPackageName(), 7, 20, 100, 0);
      int id = placeWidget();
      // The fetch finishes asynchronously, so the test polls for file "7" for up to 100 × 50 ms =
      // 5 s.
      for (int i = 0; i < 100 && FileManager.loadBitmap(context, "7") == null; i++) {
        Thread.sleep(50);
      }
      assertEquals(1, requests.get());
      // Width 5 is only true of the served PNG; the bitmaps saved locally are 4 pixels wide.
      assertEquals(5, shownBitmap(widgets.getViewFor(id)).getWidth());
      assertNull(FileManager.loadBitmap(context, "3"));

      // As in a new process: no icon in memory, the kept file is used.
      TosWidget.icon = null;
      // With the in-memory icon cleared, the tick must read file "7"; the request count staying at
      // 1 shows no second fetch.
      tick();
      assertEquals(5, TosWidget.icon.getWidth());
      assertEquals(1, requests.get());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void removingTheWidgetCancelsTheAlarmAndMarksItInactive() {
    placeWidget();
    new TosWidget().onDisabled(context);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertFalse(TosWidget.isActive(context));
  }

  @Test
  public void tapOpensTheGameAndFinishes() {
    // setup() runs the activity through create, start and resume, so its launch-and-finish code
    // has already run.
    DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class).setup().get();
    Intent launch = shadowOf(dummy).getNextStartedActivity();
    assertEquals("com.unity3d.player.UnityPlayerActivity", launch.getComponent().getClassName());
    // The flag is tested by bit mask because other launch flags may be set as well.
    assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0);
    assertTrue(dummy.isFinishing());
  }

  private int placeWidget() {
    return widgets.createWidget(TosWidget.class, R.layout.tos_widget_activity_main);
  }

  private void tick() {
    try {
      // Sends the alarm's pending intent directly, as AlarmManager would when it fires; the
      // checked exception is rethrown as AssertionError so the test fails.
      alarms.peekNextScheduledAlarm().operation.send();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    // Delivery of the resulting broadcast is queued on the main looper, so it must run before any
    // view is read.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The game's broadcast: 10 s a stamina point, the last point given ago seconds ago. */
  private void sendUser(String packageName, int helperCardId, int stamina, int max, long ago) {
    // Times in the broadcast are in whole seconds, so lastRechargeTime is now minus ago seconds.
    long now = System.currentTimeMillis() / 1000;
    context.sendBroadcast(new Intent("com.lanveno.tos.WidgetBroadcast")
        .putExtra("uid", "123").putExtra("name", "Alice").putExtra("rank", 50)
        .putExtra("helperCardId", helperCardId).putExtra("currentStamina", stamina)
        .putExtra("maxStamina", max).putExtra("appTime", now).putExtra("serverTime", now)
        .putExtra("lastRechargeTime", now - ago).putExtra("timeZone", 8)
        .putExtra("packageName", packageName).putExtra("mainAppVersionCode", 1)
        .putExtra("mainAppVersionName", "1.0").putExtra("staminaRechargeTime", 10));
    // Receivers only run once the main looper is idled; without this, the stored preferences and
    // the alarm would not be there yet.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String text(View view, int id) {
    return ((TextView) view.findViewById(id)).getText().toString();
  }

  private static ImageView image(View view) {
    return view.findViewById(R.id.image);
  }

  private static Bitmap shownBitmap(View view) {
    // The cast holds only when the provider set a bitmap; the default icon is a resource drawable
    // and would throw ClassCastException here.
    return ((BitmapDrawable) image(view).getDrawable()).getBitmap();
  }
}
