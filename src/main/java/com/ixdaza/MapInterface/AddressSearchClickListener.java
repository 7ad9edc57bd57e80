/*
 * Handles a click on SelectPoiActivity2's search button. It reads descView's text and keeps the
 * part before the first "地址" as a place name. It makes a station in MapOverlayLayout.stationList
 * with that exact label the current station. It then relaunches SelectPoiActivity2 with the same
 * key and finishes the running instance.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.helper.ViewHelper;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StationInfo;

final class AddressSearchClickListener implements View.OnClickListener {
	private SelectPoiActivity2 activity;

	AddressSearchClickListener(SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Turns off every view in viewsList before the screen is replaced.
		ViewHelper.setViewsEnabled(activity.viewsList, false);
		// 地址查询
		String poiName = "";
		final String addressString = activity.descView.getText().toString(); // 输入的地址
		// Only text before the first marker is kept, so "A12地址xyz" gives "A12". Trimming happens
		// only in the comparison below.
		if (addressString.indexOf("地址") != -1) {
			poiName = addressString.substring(0, addressString.indexOf("地址"));
		} else {
			poiName = addressString;
		}

		int length = MapOverlayLayout.stationList.size();
		// The last matching label wins. With no match, currentStation keeps its current station.
		for (int i = 0; i < length; i++) {
			StationInfo info = (StationInfo) MapOverlayLayout.stationList.get(i);
			if (poiName.trim().equals(info.getLabel())) {
				MapOverlayLayout.overlayTileView.currentStation = info;
			}
		}

		// Starts a fresh SelectPoiActivity2 through the static instance, passing intentKey under
		// "key". It then finishes the old instance.
		Intent intent = new Intent(SelectPoiActivity2.instance,
				SelectPoiActivity2.class);
		intent.putExtra("key", SelectPoiActivity2.intentKey);
		SelectPoiActivity2.instance.startActivity(intent);
		SelectPoiActivity2.instance.finish();
	}
}
