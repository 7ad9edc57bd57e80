/*
 * Handler that shows the address bubble for the selected point: it normalizes the shared
 * selectedName, refreshes tipView with it, and puts tipView on the overlay as the bubble of the
 * selected station.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppState;

/**
 * 显示当前地址的弹出框
 */
final class AddressHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {

		try {
			AppState.isSearchOpen = false;
			// A name with text before a parenthesis is cut at the first one and given the suffix
			// 附近, e.g. "A(B)" becomes "A附近".
			if (selectedName.indexOf("(") > 0) {
				selectedName = selectedName + "(";
				selectedName = selectedName
						.substring(0, selectedName.indexOf("("));
				selectedName = selectedName + "附近";
			}
			if (selectedName == null || selectedName.equals("")) {
				selectedName = "地图上的点";
			}
			if (selectedName.contains("法国")) {
				selectedName = "地图上的点";
			}
			tipView.refreshTip(selectedName);

			tipView.setOnClickListener(new OpenPoiSelectListener(this));

			selectedStation.setBubble(tipView);

			AppState.walkingMode = true;
			// Removing and then re-adding keeps tipView a single child and appends it last among
			// the overlay's children.
			if (overlayTileView
					.indexOfChild(tipView) != -1) {
				overlayTileView.removeView(tipView);
			}
			if (overlayTileView
					.indexOfChild(tipView) == -1) {
				overlayTileView.addView(tipView);
			}

			AppState.pathName = "";
		} catch (Exception e) {
			// Walking mode is set even when a step fails, while pathName is cleared only on
			// success.
			AppState.walkingMode = true;
			e.printStackTrace();
		}
	}
}
