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
			// The name is cut at the first "(" and "附近" is appended, for example "A(B)" becomes
			// "A附近". This only applies when "(" is not the first character.
			if (currentName.indexOf("(") > 0) {
				currentName = currentName + "(";
				currentName = currentName
						.substring(0, currentName.indexOf("("));
				currentName = currentName + "附近";
			}
			// An empty name, or one containing 法国, falls back to a generic label.
			if (currentName == null || currentName.equals("")) {
				currentName = "地图上的点";
			}
			if (currentName.contains("法国")) {
				currentName = "地图上的点";
			}
			popupView.setLabel(currentName);

			popupView.setOnClickListener(new OpenPoiSelectListener(this));

			markerHelper.attach(popupView);

			AppState.walkingMode = true;
			// Removing then adding reattaches the popup as the top child.
			if (overlay
					.indexOfChild(popupView) != -1) {
				overlay.removeView(popupView);
			}
			if (overlay
					.indexOfChild(popupView) == -1) {
				overlay.addView(popupView);
			}

			AppState.pathName = "";
		} catch (Exception e) {
			AppState.walkingMode = true;
			e.printStackTrace();
		}
	}
}
