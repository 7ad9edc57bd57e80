/*
 * Swaps the route's start and end. It clears the location tip and the step buttons, then exchanges
 * the cached stations, the city strings, the location names and the two field texts. Each exchange
 * saves one side in a local variable before overwriting it.
 */
package com.ixdaza.MapInterface;

import android.view.View;

import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StationInfo;

final class SwapStartEndClickListener implements View.OnClickListener {

	private SearchLineActivity activity;

	SwapStartEndClickListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
		// removeView does nothing when the button is not a child of the map, so repeated taps are
		// harmless.
		mapIndex.mapView.removeView(MapOverlayLayout.nextButton);
		mapIndex.mapView.removeView(MapOverlayLayout.prevButton);
		AppState.isSearchOpen = false;
		// currentMode grows by one for each swap tap.
		SearchLineActivity.currentMode += 1;
		// The first swap seeds the caches from routeStart and routeEnd. Later taps keep exchanging
		// the already swapped pair, so two taps restore the order.
		if (AppState.swappedStart == null) {
			AppState.swappedStart = AppState.routeStart;
			AppState.swappedEnd = AppState.routeEnd;
		}
		StationInfo mapStation = AppState.swappedStart;
		String city = AppState.startCity;
		// The start text is read before it is overwritten below and is then placed in the end
		// field.
		String name = SearchLineActivity.startPointText.getText().toString();
		// 交换图层缓存数据
		AppState.swappedStart = AppState.swappedEnd;
		AppState.swappedEnd = mapStation;
		// 交换起点终点名称
		AppState.startCity = AppState.endCity;
		AppState.endCity = city;
		// 更改位置名称
		String locationMid = SearchLineActivity.startLocationName;
		SearchLineActivity.startLocationName = SearchLineActivity.endLocationName;
		SearchLineActivity.endLocationName = locationMid;
		// 改变按钮提示名称
		SearchLineActivity.startPointText.setText(SearchLineActivity.endPointText.getText());
		SearchLineActivity.endPointText.setText(name);
	}
}
