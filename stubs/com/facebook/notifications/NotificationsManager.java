// Stand-in for Facebook's in-app notifications library (not served): a push carries a card under
// fb_push_card; the card is shown over an activity in a plain dialog.
package com.facebook.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationsManager {
  private static final String CARD_KEY = "fb_push_card";

  public static boolean canPresentCard(Bundle notificationBundle) {
    return notificationBundle != null && notificationBundle.containsKey(CARD_KEY);
  }

  public static void presentNotification(Context context, Bundle notificationBundle,
      Intent launchIntent) {
    Notification notification = new Notification.Builder(context)
        .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
        .setContentText(notificationBundle.getString("body"))
        .setSmallIcon(context.getApplicationInfo().icon)
        .setAutoCancel(true)
        .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        .build();
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
        .notify(CARD_KEY, 0, notification);
  }

  /**
   * This stub shows the raw card JSON in an alert dialog; Facebook's library parses it and shows a
   * styled card in its own activity.
   */
  public static void presentCard(Activity activity, Bundle notificationBundle) {
    new AlertDialog.Builder(activity)
        .setMessage(notificationBundle.getString(CARD_KEY))
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }
}
