// Stand-in for Facebook's AppEventsLogger (ads and analytics, not rebuilt): keeps and logs the push
// registration id instead of sending it to Facebook.
package com.facebook.appevents;

import android.util.Log;

public class AppEventsLogger {
  private static String pushNotificationsRegistrationId;

  public static void setPushNotificationsRegistrationId(String registrationId) {
    pushNotificationsRegistrationId = registrationId;
    Log.i("AppEventsLogger", "push registration id: " + pushNotificationsRegistrationId);
  }
}
