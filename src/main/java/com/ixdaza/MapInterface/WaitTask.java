/*
 * Shows a progress dialog, waits on a background thread until a search or navigation flag in
 * AppState is set, then closes the wait screen. It shows a toast chosen by which flag ended the
 * wait. onPreExecute, doInBackground and onPostExecute run in that order, and they share the
 * activity's progressDialog.
 */
package com.ixdaza.MapInterface;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Asynchronous task for searching or navigation
 * 
 */
final class WaitTask extends AsyncTask<Object, Object, Object> {
	/**
	 * The constructor
	 * 
	 * @param act
	 *            The activity that holds this instance
	 */
	WaitTask(WaitActivity act) {
		activity = act;
	}

	/**
	 * Busy-polls shared AppState flags with no sleep except in the case below, so it returns only
	 * when walkingMode, isLoaded or isLoading becomes true.
	 */
	private static Void waitForSearchResult() {

		while (true) {
			// When endAddress is "FindActivity", waits 2 seconds and clears it, so this delay
			// happens once per setting of the value.
			if (AppState.endAddress.equals("FindActivity")) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException iex) {
				}
				AppState.endAddress = "";
			}
			if (AppState.walkingMode || AppState.isLoaded
					|| AppState.isLoading)
				return null;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return waitForSearchResult();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The background result is always null, so the cast to Void cannot fail.
		super.onPostExecute((Void) result);
		// The dialog made in onPreExecute is dismissed and the wait screen closed before any toast
		// is shown.
		activity.progressDialog.dismiss();
		activity.finish();
		String message;
		Message msg;
		// The checks run in this order and each returns, so isLoaded wins over isFavoriteOpen, and
		// that wins over isSearchOpen; if none is set, nothing is shown.
		if (AppState.isLoaded) {
			ViewHelper.clearSearchFlags();
			message = activity.getResources().getString(R.string.network_error);
			msg = Message.obtain();
			msg.obj = message;
			MapOverlayLayout.toastHandler.handleMessage(msg);
			return;
		}
		if (AppState.isFavoriteOpen) {
			AppState.isFavoriteOpen = false;
			message = activity.getResources().getString(
					R.string.search_null_tips);
			msg = Message.obtain();
			msg.obj = message;
			// In the path line mode the toast goes to the line search screen's handler, otherwise
			// to the map's.
			if(AppState.startName.equals(AppConstants.pathLineAction)){
				SearchLineActivity.toastHandler.handleMessage(msg);
			}else{
				MapOverlayLayout.toastHandler.handleMessage(msg);
			}
			return;
		}
		// A search still marked open when the wait ends gets the server timeout message; the flags
		// are cleared first.
		if (AppState.isSearchOpen) {
			ViewHelper.clearSearchFlags();
			message = activity.getResources().getString(R.string.server_timeout);
			msg = Message.obtain();
			msg.obj = message;
			if(AppState.startName.equals(AppConstants.pathLineAction)){
				SearchLineActivity.toastHandler.handleMessage(msg);
				return;
			}
			MapOverlayLayout.toastHandler.handleMessage(msg);
			return;
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// The progress text comes from the "key" extra of the intent that started the wait
		// activity.
		Intent intent = activity.getIntent();
		String msg = intent.getStringExtra("key");
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setOnKeyListener(activity.keyListener);
		activity.progressDialog.setMessage(msg);
		activity.progressDialog.show();
	}

	private WaitActivity activity;
}
