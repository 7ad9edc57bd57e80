/*
 * Shows a full-screen splash page and warns by toast when external storage is not mounted. It
 * picks a delay based on whether the data folder exists, then starts a SplashTask given this
 * activity.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

public class StartActivity extends Activity {
	public static LinearLayout mapLayout = null;
	/**
	 * mapLayout holds the splash root view once onCreate has run.
	 */
	public static Handler startHandler = new BackgroundDrawableHandler();
	public int delayMs = 200;
	public boolean cacheDirMissing = false;
	private static ConnectivityManager connectivityManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Both window changes come before setContentView, as requestFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	
		setContentView(R.layout.start_page);
	
		// This only warns; startup continues without mounted storage.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			Toast.makeText(this, "请插入SD卡以缓存地图",
					Toast.LENGTH_LONG).show();

		}
		mapLayout = (LinearLayout) findViewById(R.id.startv);
		// A missing /sdcard/ixdaza/ raises delayMs from 200 to 8000.
		cacheDirMissing = false;
		File dataDir =new File("/sdcard/ixdaza/");  
		if(!dataDir.exists()){
			delayMs = 8000;
			cacheDirMissing = true;
		}
		SplashTask task = new SplashTask(this);
		task.execute();
	}
	
	
}
