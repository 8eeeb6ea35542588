/*
 * Robolectric tests of the GCM plug-in over the GCM, Facebook and Unity stubs: Register sends a
 * REGISTER request and keeps the answered id, and a push becomes a notification that opens the
 * game and is handed to Unity. Setup installs the services framework package and creates a Unity
 * activity. gcmSends plays GCM's part, broadcasting to the app and running the service that the
 * broadcast starts.
 */
package com.lanveno.tos.plugins.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

  private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

  private Application app;
  private ShadowNotificationManager notifications;

  @Before
  public void gameRunsOnADeviceWithGoogleServices() {
    app = RuntimeEnvironment.getApplication();
    // The registrar stub's checkDevice throws unless this package is known to the package manager.
    PackageInfo gsf = new PackageInfo();
    gsf.packageName = "com.google.android.gsf";
    shadowOf(app.getPackageManager()).installPackage(gsf);
    Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    notifications =
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  @After
  public void gameStops() {
    UnityPlayer.currentActivity = null;
  }

  @Test
  public void registerAsksGcmAndSavesTheAnsweredId() {
    // Sender ids arrive as one comma-separated string and reach the sender extra unchanged.
    GcmHandler.Register("111,222");
    Intent request = shadowOf(app).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
    assertEquals("com.google.android.gsf", request.getPackage());
    assertEquals("111,222", request.getStringExtra("sender"));

    Activity game = UnityPlayer.currentActivity;
    UnityPlayer.currentActivity = null; // GCM answers after the game has gone
    gcmSends(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
    UnityPlayer.currentActivity = game;
    // GetId reads the kept id, so the id was saved even though no activity was current when GCM
    // answered.
    assertEquals("reg-1", GcmHandler.GetId());
    // AppEventsLogger gets the Firebase token, not the GCM id; the stub's token stays fixed for
    // the process, so the two can be compared.
    assertTrue(logged("AppEventsLogger", FirebaseInstanceId.getInstance().getToken()));

    // With an id already kept, a second Register sends no request.
    GcmHandler.Register("111,222");
    assertNull(shadowOf(app).getNextStartedService());
  }

  @Test
  public void registrationBranches() {
    GcmHandler.Register("");
    assertNull(shadowOf(app).getNextStartedService());

    // With the kept app version set to 99, GetId returns an empty string even though an id is
    // stored.
    GcmHandler.GetGCMPreferences(app).edit().putString(GcmHandler.KEY_GCM_SAVED_ID, "old")
        .putInt(GcmHandler.KEY_GCM_SAVED_APP_VER, 99).commit();
    assertEquals("", GcmHandler.GetId());

    gcmSends(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
    assertTrue(logged("GcmIntentService", "onError: SERVICE_NOT_AVAILABLE"));
  }

  @Test
  public void pushBecomesANotificationAndReachesTheGame() {
    // alertId sets the notification id, 3 here, and alert sets its text.
    gcmSends(new Intent(RECEIVE).putExtra("alert", "Stamina full").putExtra("alertId", "3"));

    Notification notification = notifications.getNotification(3);
    assertEquals("Tos", shadowOf(notification).getContentTitle().toString());
    assertEquals("Stamina full", shadowOf(notification).getContentText().toString());
    Intent open = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(UnityPlayerActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("Stamina full", open.getBundleExtra("push").getString("alert"));
    // PendingIntents that differ only in extras count as the same, so the second push must still
    // open with its own alert.
    gcmSends(new Intent(RECEIVE).putExtra("alert", "Boss is back").putExtra("alertId", "8"));
    assertEquals("Boss is back", shadowOf(notifications.getNotification(8).contentIntent)
        .getSavedIntent().getBundleExtra("push").getString("alert"));
    // The UnityPlayer stub logs the push, which is sent as JSON.
    assertTrue(logged("Unity", "UnitySendMessage AndroidNoticaitonListener.OnPushReceived: "));
    assertTrue(logged("Unity", "\"alert\":\"Stamina full\""));
  }

  @Test
  public void pushTextAndCardBranches() {
    // Without alert, body gives the text; with neither, as for id 5, nothing is posted.
    gcmSends(new Intent(RECEIVE).putExtra("body", "Come back").putExtra("alertId", "4"));
    assertEquals("Come back",
        shadowOf(notifications.getNotification(4)).getContentText().toString());

    gcmSends(new Intent(RECEIVE).putExtra("alertId", "5"));
    assertNull(notifications.getNotification(5));

    // A push with fb_push_card goes through the Facebook stub, which posts it under that tag with
    // id 0 instead of its alertId, and its card appears as a dialog.
    gcmSends(new Intent(RECEIVE).putExtra("body", "Sale").putExtra("alertId", "6")
        .putExtra("fb_push_card", "{\"title\":\"Sale\"}"));
    assertEquals("Sale", shadowOf(notifications.getNotification("fb_push_card", 0))
        .getContentText().toString());
    ShadowAlertDialog card = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("{\"title\":\"Sale\"}", card.getMessage().toString());
  }

  /** GCM's intent to the app, through the receiver, to the service that it starts. */
  private void gcmSends(Intent intent) {
    app.sendBroadcast(intent.setPackage(app.getPackageName()));
    // Runs the receiver, which starts the service instead of handling the intent itself.
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
    // Robolectric records started services without running them, so the test creates one from that
    // intent and delivers the intent to it.
    Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
    // Idling every looper lets the IntentService worker handle the intent; the final main-looper
    // idle runs whatever the worker posted back.
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      shadowOf(looper).idle();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static boolean logged(String tag, String part) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      if (item.msg.contains(part)) {
        return true;
      }
    }
    return false;
  }
}
