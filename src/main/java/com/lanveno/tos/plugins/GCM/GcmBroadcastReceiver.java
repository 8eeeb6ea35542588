/*
 * Routes GCM broadcasts to this plugin's intent service by returning its fully qualified class
 * name to the base receiver.
 */
package com.lanveno.tos.plugins.GCM;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {
	
	private static final String TAG = "GcmBroadcastReceiver";
	private static final String SERVICE_NAME = "com.lanveno.tos.plugins.GCM.GcmIntentService";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return SERVICE_NAME;
		
	}

}
