/*
 * Click listener placed on search result icons; each click makes the matching stationList entry
 * the map overlay's current station.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.os.Message;
import android.view.View;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;

final class SearchResultItemClickListener implements View.OnClickListener {
	private SearchResultHandler2 owner;

	SearchResultItemClickListener(SearchResultHandler2 instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View view) {
		// lineName is cleared first. The clicked view's index selects from stationList, which goes
		// to selectStationHandler synchronously.
		AppState.lineName="";
		IndexedImageView icon = (IndexedImageView) view;
		// The view must be an IndexedImageView whose index lies within stationList, or the cast or
		// get throws.
		int index = icon.index;
		MapOverlayLayout.overlayTileView.currentStation = (StationInfo) stationList.get(index);
		Message selectLineMessage = Message.obtain();
		mapIndex.selectStationHandler.handleMessage(selectLineMessage);
	}
}
