/*
 * On click, clears the line name and stores the clicked view's index as the selected index. It
 * makes that station current, runs the draw handler synchronously with an empty message, and only
 * then refreshes the step buttons.
 */
package com.ixdaza.mapview;

import android.os.Message;
import android.view.View;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.helper.AppState;
import com.ixdaza.h.IndexedImageView;

final class RecentPoiClickListener implements View.OnClickListener {
	private SearchResultHandler owner;

	RecentPoiClickListener(SearchResultHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		AppState.lineName = "";
		MapOverlayLayout.selectedIndex = ((IndexedImageView) view).index;
		MapOverlayLayout.overlayTileView.currentStation = (StationInfo) MapOverlayLayout.stationList.get(MapOverlayLayout.selectedIndex);
		Message msg = Message.obtain();
		mapIndex.drawHandler.handleMessage(msg);
		MapOverlayLayout.updateStepButtons();
	}
}
