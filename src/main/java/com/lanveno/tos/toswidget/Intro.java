/*
 * Shows a two-page intro that switches page on each tap, and plays looping background music tied
 * to the activity lifecycle.
 */
package com.lanveno.tos.toswidget;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.R;

public class Intro extends Activity {
	
	MediaPlayer mp;
	/**
	 * True while page 1 is shown; each tap flips it.
	 */
	private boolean isFirst = true;
	private String msg1 = "召喚師您好，\n這是神魔之塔的小工具，可以協助你查看各項的資訊，輕按桌面上的小工具便可以立即開啟神魔之塔主程式！\n祝你旅程愉快！";
	private String msg2 = "普遍機種可以透過長按桌面空白位置開啟小工具列表，選擇神魔之塔小工具後，放上桌面空白位置就可以了！";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        
    	RelativeLayout thisLayout = findViewById(R.id.intro);
    	thisLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {

    			if(v.getId() == R.id.intro){
    				final TextView msg = findViewById(R.id.msg);
    				final TextView page = findViewById(R.id.page);
    				
    				runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							try {
								// The flag flips before the text is set, so the first tap shows
								// msg2 and "2/2", and the next tap returns to "1/2".
								isFirst = !isFirst;
								msg.setText((isFirst)?msg1:msg2);
								page.setText((isFirst)?"1/2":"2/2");
							} catch (Exception e) {
							}
						}
					});
    			}
    		}
    	});
    }

	@Override
	public void onStart() {
		super.onStart();
		
		// A new player is created in each onStart and released in onStop; onPause and onResume
		// only pause and restart that same instance.
		mp = MediaPlayer.create(this, R.raw.bgm);
		try {
		  mp.start();
		  mp.setLooping(true);
		} catch (Exception e) {
		  e.printStackTrace();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		
		mp.pause(); 
	}
	
	@Override
	public void onResume(){
		super.onResume();
		mp.start();
	}
	
	@Override
	public void onStop() 
    {
        super.onStop();
        mp.release();
    }

}
