// Stand-in for the GCM client library's GCMBaseIntentService (not served): turns GCM's answers
// into onRegistered, onUnregistered or onError, and its messages into onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
  static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

  protected GCMBaseIntentService() {
    super("GCMIntentService");
  }

  @Override
  protected final void onHandleIntent(Intent intent) {
    Context context = getApplicationContext();
    if (ACTION_REGISTRATION.equals(intent.getAction())) {
      String id = intent.getStringExtra("registration_id");
      String unregistered = intent.getStringExtra("unregistered");
      String error = intent.getStringExtra("error");
      if (id != null) {
        onRegistered(context, id);
      } else if (unregistered != null) {
        onUnregistered(context, unregistered);
      } else if (error != null) {
        // Here every error goes straight to onError; the GCM library first offers
        // SERVICE_NOT_AVAILABLE to onRecoverableError and retries registration with backoff.
        onError(context, error);
      }
    } else if (ACTION_RECEIVE.equals(intent.getAction())) {
      onMessage(context, intent);
    }
  }

  protected abstract String[] getSenderIds(Context context);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onError(Context context, String errorId);
}
