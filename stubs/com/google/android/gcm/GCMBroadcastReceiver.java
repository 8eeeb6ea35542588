// Stand-in for the GCM client library's GCMBroadcastReceiver (not served): hands each GCM intent
// to the service that getGCMIntentServiceClassName names.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    context.startService(
        new Intent(intent).setClassName(context, getGCMIntentServiceClassName(context)));
  }

  protected abstract String getGCMIntentServiceClassName(Context context);
}
