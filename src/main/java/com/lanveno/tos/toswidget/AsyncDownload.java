/*
 * Downloads an image on a background thread that the constructor starts, and passes the decoded
 * Bitmap to the caller's Action callback.
 */
package com.lanveno.tos.toswidget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncDownload extends Thread {
	private Bitmap bm;
	
	public AsyncDownload(final Action action, final String url) {
		Thread t = new Thread(){
			 public void run() {
				 HttpURLConnection conn = null;
				 try {
					 if(TosWidget.isDev){
					   Log.e("HelloWidget", "Download!");
					   Log.e("HelloWidget", "Current url is ! "+url);
					 }
					 
					   URL aURL = new URL(url);
					   conn=(HttpURLConnection)aURL.openConnection();
					   conn.connect();
					   InputStream ins = conn.getInputStream();
	    			   byte[] buffer = new byte[1024];
					   ByteArrayOutputStream out=new ByteArrayOutputStream();

					    int length;
					    // The stream is read into memory in 1 KB chunks until read returns -1,
					    // then decoded in a single step.
					    while ((length = ins.read(buffer)) != -1) {
					        out.write(buffer, 0, length);
					    }
					   bm=BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
					   // setBitmap runs on the download thread. It receives null when the bytes
					   // cannot be decoded, and it is not called at all after an exception or an
					   // out-of-memory error.
					   action.setBitmap(bm);
						} catch (Exception e) {
							
							if(TosWidget.isDev){
								Log.e("HelloWidget", e.getMessage() + " @"+url);
							}
						} 
						catch (OutOfMemoryError oome)
						{
							if(TosWidget.isDev){
								Log.e("HelloWidget", "Out of memory");
							}
							
						}
						finally
						{
							// The connection is disconnected on every path, including failures.
							if(conn != null){
								conn.disconnect();
							}
						}
						
				   
			   }
			  }; 
			 t.start();	
	}
	interface Action
	{
		public void setBitmap(Bitmap bm);
	}

}
