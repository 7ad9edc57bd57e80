/*
 * Shows a title-less waiting screen. onCreate clears AppState.waitActive and starts a WaitTask
 * given this activity. The progressDialog field starts null, and keyListener is built with this
 * activity.
 */
package com.ixdaza.MapInterface;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.ixdaza.helper.AppState;

public class WaitActivity extends Activity {
	ProgressDialog progressDialog;
	DialogInterface.OnKeyListener keyListener = new WaitKeyListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Cleared before the task is created and started.
		AppState.waitActive = false;

		WaitTask task = new WaitTask(this);
		task.execute();
	}
}
