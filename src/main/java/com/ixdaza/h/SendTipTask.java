package com.ixdaza.h;

import android.os.AsyncTask;
import android.os.Message;

import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.helper.AppState;

/**
 * Posts the owning TipView's hint to MapOverlayLayout.addressHandler off the UI thread.
 */
final class SendTipTask extends AsyncTask {
	private TipView tipView;

	SendTipTask(TipView view) {
		this.tipView = view;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Nothing is sent while a long press is in progress.
		while (MapOverlayLayout.longPressed) {
			if (MapOverlayLayout.longPressed) {
				return null;
			}
		}
		// Sends the hint as it reads now, then sets tipSent.
		Message msg = Message.obtain();
		msg.obj = this.tipView.hint;
		MapOverlayLayout.addressHandler.sendMessage(msg);
		AppState.tipSent = true;
		return null;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
