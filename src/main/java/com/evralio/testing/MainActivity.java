/*
 * Logs the package name and description of the Unity player's current activity, plus an intent
 * aimed at UnityPlayerActivity, when this activity is created, then builds a pending intent from
 * them; destruction is logged too.
 */
package com.evralio.testing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		// The context is Unity's static current activity, not this one, so the logged package name
		// and the pending intent both use it.
		Context context = UnityPlayer.currentActivity;
		Intent intent = new Intent( this, UnityPlayerActivity.class );

		Log.i("intentteseting","getPackageName " + context.getPackageName());
		Log.i("intentteseting","context.toString " + context.toString());
		Log.i("intentteseting","launchIntent.toString " + intent.toString());

		PendingIntent.getActivity(context, 0, intent, 0);
		
	}
	
	@Override
    public void onDestroy(){
		Log.i("intentteseting","onDestroy");
    	super.onDestroy();
    }
}
