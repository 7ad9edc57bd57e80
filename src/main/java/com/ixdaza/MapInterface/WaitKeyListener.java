/*
 * On the back key, records isFirstRun as false under AppState.lastQuery, clears startName,
 * dismisses the dialog and finishes WaitActivity.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixdaza.helper.AppState;

/**
 * Cancels the waiting dialog and closes the activity on the back key.
 */
final class WaitKeyListener 
	implements android.content.DialogInterface.OnKeyListener {
	private WaitActivity waitActivity; 
	
	WaitKeyListener(WaitActivity wait){
		this.waitActivity = wait;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AppState.isFirstRun = false;
			AppState.enabledFlags.put(AppState.lastQuery, AppState.isFirstRun);
			AppState.startName = "";
			dialog.dismiss();
			waitActivity.finish();
		}
		// Returning true for every key means the dialog never handles any key itself.
		return true;
	}
}
