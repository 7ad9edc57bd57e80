package com.ixdaza.mapview;

import android.os.Message;
import android.view.View;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.helper.AppState;
import com.ixdaza.h.IndexedImageView;

final class PoiListClickListener implements View.OnClickListener {
	private RouteResultHandler owner;

	PoiListClickListener(RouteResultHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		// Clear the line name first. routeOverlayHandler is called directly with an empty message, so it
		// runs at once, not queued.
		AppState.lineName = "";
		MapOverlayLayout.overlayTileView.currentStation = (StationInfo) MapOverlayLayout.stationList.get(((IndexedImageView) view).index);
		Message msg = Message.obtain();
		mapIndex.routeOverlayHandler.handleMessage(msg);
	}
}
