/*
 * Acts as a pass-through launcher that starts the app's launch activity when the package check
 * succeeds, or otherwise opens a store page through a market URI, and then closes itself.
 */
package com.lanveno.tos.toswidget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DummyActivity extends Activity{

		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

	    if(TosWidget.isDev){
			Log.e("HelloWidget", "Dummy Launch");
	    }
		
	    Intent launchIntent;
	    if(isInstalled(this, getPackageName()))
		{
		    	launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		    			    	
		}
	   else
	   {
		   	launchIntent = 
		   	new Intent(Intent.ACTION_VIEW);
		   	launchIntent.setData(Uri.parse("market://details?id=com.lanveno.tos.zh"));		   		
	   }
	    launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	    startActivity(launchIntent);	 
	    
	    // Finishing right away leaves only the launched screen, so this activity never shows on
	    // its own.
	    finish();	
	}
	

	public boolean isInstalled(Activity activity, String packageName)
	{
		PackageManager pacman = activity.getPackageManager();
		
		boolean present = true;
		try
		{
			// getPackageInfo throws NameNotFoundException when the package is absent; that
			// exception is the only signal used.
			pacman.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// not installed
			present = false;
		}
		
		if(TosWidget.isDev){
			Log.e("HelloWidget", getPackageName() + " is existed: " + present);
		}
		return present;
	}
}
