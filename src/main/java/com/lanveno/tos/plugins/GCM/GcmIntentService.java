/*
 * Turns incoming push messages into a status-bar notification and hands their payload to
 * GcmHandler. onMessage copies every intent extra into a JSONObject and takes the text from
 * "alert", falling back to "body". If that text is non-empty, it posts a notification that opens
 * the app's launch activity with the whole bundle attached. Whether or not a notification is
 * posted, a Facebook in-app card is shown when NotificationsManager accepts the bundle, and the
 * JSON is passed to GcmHandler.NotifyActivityNewPush. Sender ids and the registration id are read
 * from, and handed to, GcmHandler's static state.
 */
package com.lanveno.tos.plugins.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gcm.GCMBaseIntentService;
import com.lanveno.tos.plugins.Portal;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service which packs and designs a notification when posts arrives from Google push server.  
 */
public class GcmIntentService extends GCMBaseIntentService {

	/** The Constant TAG. */
	private final static String TAG = GcmIntentService.class.getSimpleName();

	/** Sender ids used by the base service */
	@Override
	protected String[] getSenderIds(Context context) {
		// Returns an empty array while GcmHandler has no sender ids set, so the base service never
		// gets null.
		return (GcmHandler.senderIdArray == null ? new String[]{} : GcmHandler.senderIdArray);
	}
	
	/**
	 * On registered.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 */
	@Override
	protected void onRegistered(Context context, String id) {

		Log.v(TAG, "onRegistered: " + id);
		// The registration id is passed on to GcmHandler.SetId, and this service keeps no copy.
		GcmHandler.SetId(context, id);

	}

	/**
	 * On unregistered.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 */
	@Override
	protected void onUnregistered(Context context, String id) {

	}

	/**
	 * On message.
	 * 
	 * @param context
	 *            the context
	 * @param intent
	 *            the intent
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		 Log.v(TAG, "onMessage");
		 Log.v(TAG, "onMessage1111");
		 

		Bundle bundle = intent.getExtras();
		Set<String> keys = bundle.keySet();

		Log.v(TAG, "onMessage222");
		JSONObject jsonData = new JSONObject();
		try {
			// Values are copied as they are; if put throws, the empty catch below swallows it and
			// the keys not yet copied are dropped.
			for (String key : keys) {
				Log.v(TAG, "key:" + key + ", value : " + bundle.get(key));
				
				jsonData.put(key, bundle.get(key));
			}
		} catch (JSONException e) {

		}

		try
		{
			Log.v(TAG, "Bundle : " + bundle);
		}
		catch(Exception e)
		{
			Log.v(TAG, "get bundle error " +e);
		}

		// optString gives "" when the key is missing; the text "null" is also treated as absent.
		String message = jsonData.optString("alert", "");
		if (message == null || message.isEmpty() || message.equals("null")){
			// Example: extras {body: "Hi"} with no alert give message "Hi"; if neither key has
			// text, message stays empty and the else branch runs.
			message = jsonData.optString("body", ""); // for FB
		}
		else{
			Log.v(TAG, "message content is not null " + message);
		}
		// alertId (default 0) is both the PendingIntent request code and the notification id, so a
		// second push with alertId 5 replaces the first notification and, through
		// FLAG_UPDATE_CURRENT, its intent extras.
		int alertId = jsonData.optInt("alertId", 0);

		if (!message.isEmpty()) 
		{
			
			// Resources are looked up by name at run time; getIdentifier returns 0 when no
			// resource has that name.
			int smallIcon = context.getResources().getIdentifier(
					"rt_transparent_icon", "drawable", context.getPackageName());

			int largeIcon = context.getResources().getIdentifier("app_icon",
					"drawable", context.getPackageName());
			String title = context.getResources().getString(
					context.getResources().getIdentifier("app_name", "string",
							context.getPackageName()));

			Log.v(TAG, "package name is "+context.getPackageName() );
			
			// The launched activity receives the full push bundle under the "push" extra.
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra("push", bundle);	
			
			PendingIntent contentIntent = PendingIntent.getActivity(context, alertId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notificationBuilder;
			
			
			//////////////////////// facebook //////////////////////////////////////
			if( NotificationsManager.canPresentCard(bundle))
			{
				Log.v(TAG, "GCMIntentService::onMessageReceive_message_content_not_empty");
				
				NotificationsManager.presentNotification(context, bundle, notificationIntent);
				Portal.ShowFBInAppPushNotification(bundle);
				
				
			} else {
				Log.v(TAG, "no in app push notification handle ");
			}
			//////////////////////////////////////////////////////////////////////
			
			
			
			// check api level
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		          

				notificationBuilder =
						new NotificationCompat.Builder(context).
						setTicker(message).
						setContentTitle(title).
						setContentText(message).
						setSmallIcon(smallIcon).
						setAutoCancel(true).
						setDefaults(Notification.DEFAULT_ALL).
						setContentIntent(contentIntent);	


		       }
			else
			{
				notificationBuilder =
						new NotificationCompat.Builder(context).
						setTicker(message).
						setContentTitle(title).
						setContentText(message).
						setSmallIcon(smallIcon).
						setAutoCancel(true).
						setDefaults(Notification.DEFAULT_ALL).
						setLargeIcon( BitmapFactory.decodeResource( context.getResources(), largeIcon ) ).
						setContentIntent(contentIntent);
			}   
			
			
			

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Posted under alertId, so it replaces any earlier notification with the same id.
			notificationManager.notify(alertId, notificationBuilder.build());
			
			
			
		}
		else{
			
			//facebook
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra("push", bundle);
			// With empty text no system notification is posted; only the Facebook card can appear.
			if(NotificationsManager.canPresentCard(bundle)){
				Log.v(TAG, "try show in app push notification");
				Log.v(TAG, "GCMIntentService::onMessageReceive_message_content_empty_try_go_to_tosplugin");
				Portal.ShowFBInAppPushNotification(bundle);
			}
			else
			{
				Log.v(TAG, "no in app push notification handle ");
			}
			Log.v(TAG, "message content not null ");
		}
		
		// If app active, send message as well
		GcmHandler.NotifyActivityNewPush(jsonData);
	}

	/** The Constant ID_NOTIFICATION. */
	private static final int ID_NOTIFICATION = 1;

	/**
	 * On error.
	 * 
	 * @param context
	 *            the context
	 * @param errorId
	 *            the error id
	 */
	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; there is no retry or state change.
		Log.e(TAG, "onError: " + errorId);
	}
}
