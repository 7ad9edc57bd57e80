/*
 * Selects the station behind the clicked view. It clears the line name, records the view's index
 * as the selected index and makes that station current. It then calls the draw handler directly
 * instead of posting to it, and refreshes the step buttons afterwards.
 */
package com.ixdaza.mapview;

import android.os.Message;
import android.view.View;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.helper.AppState;
import com.ixdaza.h.IndexedImageView;

final class SearchPoiClickListener implements View.OnClickListener {
	private PoiSearchHandler owner;

	SearchPoiClickListener(PoiSearchHandler owner) {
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
