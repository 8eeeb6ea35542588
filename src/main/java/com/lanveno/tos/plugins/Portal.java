/*
 * Lets the game show a push's Facebook card: with no current game activity it returns, otherwise
 * presentCard runs on that activity's UI thread, since dialogs and views must be shown there.
 */
package com.lanveno.tos.plugins;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.notifications.NotificationsManager;
import com.unity3d.player.UnityPlayer;

/**
 * Shows a push's Facebook card inside the running game.
 */
public class Portal {

  public static void ShowFBInAppPushNotification(final Bundle bundle) {
    final Activity activity = UnityPlayer.currentActivity;
    if (activity == null) {
      return;
    }
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        NotificationsManager.presentCard(activity, bundle);
      }
    });
  }
}
