package com.lanveno.tos.plugins.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class GcmHandler {

	/** The Constant TAG. */
	private static final String TAG = GcmHandler.class.getSimpleName();

	/** The Constant KEY_GCM_SAVED_ID. */
	public static final String KEY_GCM_SAVED_ID = "KEY_GCM_SAVED_ID";
	
	/** The sender ids. */
	public static String[] senderIdArray = new String[]{};
	

	/** The Constant KEY_GCM_SAVED_APP_VER. */
	public static final String KEY_GCM_SAVED_APP_VER = "KEY_GCM_SAVED_APP_VER";

	/**
	 * Register.
	 * 
	 * @param id
	 *            comma separated sender ids
	 */
	public static void Register(final String id) {
		Log.v(TAG, "Register: " + id);

		try {
			if(TextUtils.isEmpty(id)){
				return;
			}
			if (GetId().isEmpty()) {
				Activity activity = UnityPlayer.currentActivity;
				GCMRegistrar.checkDevice(activity);
				GCMRegistrar.checkManifest(activity);
				
				GcmHandler.senderIdArray = id.split(",");
				GCMRegistrar.register(activity, senderIdArray);
			}
		} catch (Exception e) {
			Log.v(TAG + "RegisterError", e.toString());
		}
	}

	/**
	 * Returns the saved registration id if the app version has not changed,
	 * or else an empty string
	 * 
	 * @return the id
	 */
	public static String GetId() {
		Activity activity = UnityPlayer.currentActivity;

		SharedPreferences prefs = GcmHandler.GetGCMPreferences(activity);
		String id = prefs.getString(KEY_GCM_SAVED_ID, "");
		int appVersion = prefs.getInt(KEY_GCM_SAVED_APP_VER, -1);
		Log.v(TAG, "Get Id: " + id);
		Log.v(TAG, "Get Version: " + appVersion + " || Current: "
				+ GetAppVersion(activity));
		
		
		//FB
		Log.v(TAG, "Firebase Instance Id Start");
	    FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
	    String regId = instanceId.getToken();
	    AppEventsLogger.setPushNotificationsRegistrationId(regId);
	    Log.v(TAG, "Firebase Instance Id End");

		if (!id.isEmpty() && appVersion == GetAppVersion(activity))
			return id;
		else
			return "";

	}

	/**
	 * Save id.
	 * 
	 * @param context
	 *            the context
	 * @param id
	 *            the id
	 */
	public static void SetId(Context context, String id) {
		SharedPreferences.Editor prefs = GcmHandler.GetGCMPreferences(context)
				.edit();
		prefs.putString(KEY_GCM_SAVED_ID, id);
		prefs.putInt(KEY_GCM_SAVED_APP_VER, GetAppVersion(context));
		prefs.commit();
	}

	/**
	 * Gets the gCM preferences.
	 * 
	 * @param context
	 *            the context
	 * @return the gCM preferences
	 */
	public static SharedPreferences GetGCMPreferences(Context context) {
		return context.getSharedPreferences(GcmHandler.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Gets the app version.
	 * 
	 * @param context
	 *            the context
	 * @return the app version
	 */
	private static int GetAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			return 0;
		}
	}

	/** 
	 * If app is currently running, send the push data to the Unity listener
	 */
	public static void NotifyActivityNewPush(JSONObject json)
	{
		Activity activity = UnityPlayer.currentActivity;
		if(activity != null)
		{
			String message = json.toString();
			Log.v(TAG, "PUSH recivied when app running, send message: " + message);
			// Send a message to the receiver on a Unity GameObject
			UnityPlayer.UnitySendMessage("AndroidNoticaitonListener", "OnPushReceived", message);
		
		}
		
	}
	
}
