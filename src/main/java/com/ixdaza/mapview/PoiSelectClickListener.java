/*
 * On click, makes the station at the clicked view's index the current station. It then calls the
 * bus-stop handler directly with an empty message, so the handler acts at once rather than through
 * the queue.
 */
package com.ixdaza.mapview;

import android.os.Message;
import android.view.View;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;

final class PoiSelectClickListener implements View.OnClickListener {
	private RouteDrawHandler owner;

	PoiSelectClickListener(RouteDrawHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		MapOverlayLayout.overlayTileView.currentStation = (StationInfo) MapOverlayLayout.stationList.get(((IndexedImageView) view).index);
		Message msg = Message.obtain();
		mapIndex.busStopHandler.handleMessage(msg);
	}
}
