/*
 * Handles two broadcasts for the widget. "ALARM_ACTION" refreshes the widget through TosWidget
 * while it is active, and otherwise cancels the alarm. "com.lanveno.tos.WidgetBroadcast" carries
 * player and app data as extras; when its packageName matches this app, the data is written to
 * SharedPreferences under TosWidget's keys and TosWidget.MAPPED_APP is set. In both cases the
 * alarm is then set again.
 */
package com.lanveno.tos.toswidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	  @Override
	  public void onReceive(Context context, Intent intent) {	    
		      
	    String action = intent.getAction();
	    
	    if(TosWidget.isDev){
	    	Log.e("HelloWidget", "Action Received-----------------------------------------------------"+action);
	    }
	    
	    //From Alarm Manager
	    if (action.equals("ALARM_ACTION")) {
	    	
	    	// The alarm keeps firing only while isActive is true; otherwise disableAlarm stops
	    	// further periodic updates.
	    	if(TosWidget.isActive(context)){
	    		TosWidget.updateInformation(context);
	    		
	    		if(TosWidget.isDev){
	    		}
	    	}
	    	else{
	    		TosWidget.disableAlarm(context);
	    		if(TosWidget.isDev){
	    			Log.e("HelloWidget", "Action Received----- But Widget is not active");
	    		}
	    	}   
	    }
	    else if(action.equals("com.lanveno.tos.WidgetBroadcast"))
	    {		
	    	String uid;
	    	String name;
	    	int rank;
    		int helperCardId;
    		int currentSta;
    		int maxSta;
    		long appTimeStamp;
    		long serverTimeStamp;
    		long lastStaRecoverTimeStamp;
    		int timeZone;
    		String packageName;
    		int versionNumber;
    		String versionName;
    		int staRecoverSpan;
    		
	    	// Missing extras fall back to defaults: strings to null, most numbers to 0, timeZone
	    	// to 8 and staminaRechargeTime to 10.
	    	uid = intent.getStringExtra("uid");
	    	name = intent.getStringExtra("name");
	    	rank = intent.getIntExtra("rank", 0);
    		helperCardId = intent.getIntExtra("helperCardId", 0);
    		currentSta = intent.getIntExtra("currentStamina", 0);
    		maxSta = intent.getIntExtra("maxStamina", 0);
    		appTimeStamp = intent.getLongExtra("appTime", 0);
    		serverTimeStamp = intent.getLongExtra("serverTime", 0);
    		lastStaRecoverTimeStamp = intent.getLongExtra("lastRechargeTime", 0);
    		timeZone = intent.getIntExtra("timeZone", 8);
    		packageName = intent.getStringExtra("packageName");
    		versionNumber = intent.getIntExtra("mainAppVersionCode", 0);
    		versionName = intent.getStringExtra("mainAppVersionName");
    		staRecoverSpan = intent.getIntExtra("staminaRechargeTime", 10);
	    	
    		// Only broadcasts that name this app's own package are stored; any other package is
    		// just logged in dev mode.
    		if(packageName.equals(context.getPackageName())){
    			if(TosWidget.isDev){
    				Log.e("HelloWidget", "This is zh ver.!!!");
    				Log.e("HelloWidget", "uid: "+uid);
    				Log.e("HelloWidget", "name: "+name);
    				Log.e("HelloWidget", "rank: "+rank);
    				Log.e("HelloWidget", "helperCardId: "+helperCardId);
    				Log.e("HelloWidget", "currentStamina: "+currentSta);
    				Log.e("HelloWidget", "maxStamina: "+maxSta);
    				Log.e("HelloWidget", "appTime: "+appTimeStamp);
    				Log.e("HelloWidget", "serverTime: "+serverTimeStamp);
    				Log.e("HelloWidget", "lastRechargeTime: "+lastStaRecoverTimeStamp);
    				Log.e("HelloWidget", "timeZone: "+timeZone);
    				Log.e("HelloWidget", "staminaRechargeTime: "+staRecoverSpan);
    				Log.e("HelloWidget", "packageName: "+packageName);
    				Log.e("HelloWidget", "version code: "+versionNumber);
    				Log.e("HelloWidget", "version name: "+versionName);
    			}
    			
    			// The static field is set for the running process, and the same name is also saved
    			// under SP_MAPPED_APP_PACKAGE_NAME below so that it persists.
    			TosWidget.MAPPED_APP = packageName;
	    			
	    		// All values go into one private preferences file named by TosWidget.PACKAGE_NAME
	    		// and overwrite the previous entries.
	    		SharedPreferences userInfo = 
		    			context.getSharedPreferences(TosWidget.PACKAGE_NAME, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor userEdit = userInfo.edit();
		    	userEdit.putString(TosWidget.SP_USERINFO_UID, uid);
		    	userEdit.putString(TosWidget.SP_USERINFO_NAME, name);
		    	userEdit.putInt(TosWidget.SP_USERINFO_RANK, rank);
				userEdit.putInt(TosWidget.SP_USERINFO_HELPER_CARD_ID, helperCardId);
				userEdit.putInt(TosWidget.SP_USERINFO_CURRENT_STA, currentSta);
				userEdit.putInt(TosWidget.SP_USERINFO_MAX_STA, maxSta);
				userEdit.putLong(TosWidget.SP_USERINFO_APP_TIME_STAMP, appTimeStamp);
				userEdit.putLong(TosWidget.SP_USERINFO_SERVER_TIME_STAMP, serverTimeStamp);
				userEdit.putLong(TosWidget.SP_USERINFO_LAST_STA_TIME_STAMP, lastStaRecoverTimeStamp);
				userEdit.putInt(TosWidget.SP_USERINFO_TIME_ZONE, timeZone);
				userEdit.putInt(TosWidget.SP_USERINFO_STAMINA_RECOVER_SPAN, staRecoverSpan);
				userEdit.putString(TosWidget.SP_MAPPED_APP_PACKAGE_NAME, packageName);
				userEdit.putInt(TosWidget.SP_MAPPED_APP_VERSION_CODE, versionNumber);
				userEdit.putString(TosWidget.SP_MAPPED_APP_VERSION_NAME, versionName);
				// commit writes synchronously, so the stored values are saved before setAlarm
				// runs.
				userEdit.commit();
    		}
    		else{
    			if(TosWidget.isDev){
    				Log.e("HelloWidget", "This is NOT zh ver.!!!");
    			}
    		}
		    	
	    	// Runs for matching and non-matching packages alike, so any WidgetBroadcast resets the
	    	// alarm.
	    	TosWidget.setAlarm(context);
	    }
	    
	  }
	}
