// Stand-in for the GCM client library's GCMRegistrar (not served): checks the device and the
// manifest, and sends the REGISTER request to the Google services framework.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class GCMRegistrar {
  static final String GSF_PACKAGE = "com.google.android.gsf";

  private GCMRegistrar() {}

  public static void checkDevice(Context context) {
    try {
      context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
    } catch (PackageManager.NameNotFoundException e) {
      throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
    }
  }

  /**
   * Only receivers for both actions are checked here; the GCM library also checks the C2D_MESSAGE
   * permission and the receivers' SEND permission.
   */
  public static void checkManifest(Context context) {
    for (String action : new String[] {GCMBaseIntentService.ACTION_REGISTRATION,
        GCMBaseIntentService.ACTION_RECEIVE}) {
      Intent intent = new Intent(action).setPackage(context.getPackageName());
      if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
        throw new IllegalStateException("No receiver for action " + action);
      }
    }
  }

  public static void register(Context context, String... senderIds) {
    Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(GSF_PACKAGE);
    intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
    intent.putExtra("sender", TextUtils.join(",", senderIds));
    context.startService(intent);
  }
}
