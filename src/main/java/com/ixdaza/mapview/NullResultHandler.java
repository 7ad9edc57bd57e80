/*
 * On any message, sets AppState.walkingMode and shows a long toast with the search_null_tips
 * string; the message contents are not read.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.MapInterface.R;
import com.ixdaza.helper.AppState;

final class NullResultHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		AppState.walkingMode = true;
		Toast.makeText(
				MapOverlayLayout.context,
				MapOverlayLayout.context.getResources().getString(
						R.string.search_null_tips), Toast.LENGTH_LONG).show();
	}
}
