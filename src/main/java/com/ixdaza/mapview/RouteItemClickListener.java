/*
 * Click listener for route list items: the clicked view's index picks a station from stationList,
 * which becomes the overlay's current station before mapIndex.selectStationHandler handles it.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.os.Message;
import android.view.View;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;

final class RouteItemClickListener implements View.OnClickListener {
	private RouteLoadHandler owner;

	RouteItemClickListener(RouteLoadHandler instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View view) {
		IndexedImageView icon = (IndexedImageView) view;
		// The index must lie within stationList, or get throws.
		int index = icon.index;
		MapOverlayLayout.overlayTileView.currentStation = (StationInfo) stationList.get(index);
		Message selectLineMessage = Message.obtain();
		mapIndex.selectStationHandler.handleMessage(selectLineMessage);
	}
}
