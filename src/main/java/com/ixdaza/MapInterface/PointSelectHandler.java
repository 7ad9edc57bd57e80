/*
 * Applies a chosen StationInfo as the route start or end, following
 * SearchLineActivity.middlePointLabel. "START" and "END" each update the AppState city and route
 * point, the activity's location name and the visible text field. Any other label, including null,
 * changes nothing.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppState;
import com.ixdaza.g.StationInfo;

final class PointSelectHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		StationInfo selected = (StationInfo) msg.obj;
		String selectedLabel = selected.getLabel();
		if ("START".equals(SearchLineActivity.middlePointLabel)) {
			AppState.startCity = selectedLabel;
			SearchLineActivity.startLocationName = selectedLabel;
			AppState.routeStart = selected;
			SearchLineActivity.startPointText.setText(selectedLabel);
		}
		if ("END".equals(SearchLineActivity.middlePointLabel)) {
			AppState.endCity = selectedLabel;
			SearchLineActivity.endLocationName = selectedLabel;
			AppState.routeEnd = selected;
			SearchLineActivity.endPointText.setText(selectedLabel);
		}
	}
}
