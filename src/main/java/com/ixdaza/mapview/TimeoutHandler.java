/*
 * For any message, sets AppState.walkingMode and shows a long server-timeout toast. When what is
 * 0, it first removes the tip view from the overlay tile view and hides it.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixdaza.MapInterface.R;
import com.ixdaza.helper.AppState;

final class TimeoutHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		if (msg.what == 0) {
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
			MapOverlayLayout.tipView.setVisibility(View.GONE);
		}

		AppState.walkingMode = true;
		Toast.makeText(
				MapOverlayLayout.context,
				MapOverlayLayout.context.getResources().getString(
						R.string.server_timeout), Toast.LENGTH_LONG).show();
	}
}
