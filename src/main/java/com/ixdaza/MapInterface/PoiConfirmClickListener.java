/*
 * Confirms the chosen point in SelectPoiActivity2. Unless fromLocal is 1, it disables the screen's
 * views, sets search and path flags in AppState and centers mapIndex on the current station. It
 * then hands a message carrying intentKey to a map handler picked by startName and closes any open
 * search screens. The activity itself is finished in every case.
 */
package com.ixdaza.MapInterface;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;
import com.ixdaza.mapview.MapOverlayLayout;

final class PoiConfirmClickListener implements View.OnClickListener {
	private SelectPoiActivity2 activity;

	PoiConfirmClickListener(SelectPoiActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 从地图标注中进入时只关闭页面
		if (SelectPoiActivity2.fromLocal != 1) {
			ViewHelper.setViewsEnabled(activity.viewsList, false);
			AppState.isSearchOpen = true;

			// Coming from the favorites screen, the search flag set just above is cleared again.
			if (AppState.endAddress.equals("FavoriteActivity")) {
				AppState.isSearchOpen = false;
			}

			// The startAddress set here is the value the searchAction check below compares
			// against.
			AppState.startAddress = "SelectPoiActivity";
			AppState.pathName = "SelectPoiActivity";

			// currentStation must already be set, as the address search listeners do, or this
			// dereference fails.
			mapIndex.centerCoords[0] = MapOverlayLayout.overlayTileView.currentStation
					.getLongitude();
			mapIndex.centerCoords[1] = MapOverlayLayout.overlayTileView.currentStation
					.getLatitude();

			Bundle bundle = new Bundle();
			bundle.putString("key", SelectPoiActivity2.intentKey);

			// findAction and findedAction both send the same bundle to routeOverlayHandler; every
			// other mode goes to locationMarkerHandler. The handlers are called directly, so they
			// run before the screens close.
			if (AppState.startName.equals(AppConstants.findAction)
					|| AppState.startName.equals(AppConstants.findedAction)) {
				if (AppState.startName.equals(AppConstants.findAction)) {
					Message message = Message.obtain();
					message.setData(bundle);
					mapIndex.routeOverlayHandler.handleMessage(message);
				} else {
					Message message = Message.obtain();
					message.setData(bundle);
					mapIndex.routeOverlayHandler.handleMessage(message);
				}

			} else {
				Message message = Message.obtain();
				message.setData(bundle);
				mapIndex.locationMarkerHandler.handleMessage(message);
			
				// In search mode, route markers are redrawn as well when a station list exists.
				if (AppState.startName.equals(AppConstants.searchAction)
						&& MapOverlayLayout.stationList != null && AppState.startAddress.equals("SelectPoiActivity")) {
					MapOverlayLayout.drawRouteMarkers();
				}

			}

			if (mapIndex.lastPromptVersion != "") {
				MapOverlayLayout.drawRouteMarkers();
			}

			// Closes whichever search screens are still open; each static instance is null-checked
			// first.
			if (SearchResultActivity.activeInstance != null) {
				SearchResultActivity.activeInstance.finish();
			}
			if (NewSearchActivity.instance != null) {
				NewSearchActivity.instance.finish();
			}
			if (FindActivity.instance != null) {
				FindActivity.instance.finish();
			}

		}
		// When fromLocal is 1, this is the only step taken.
		activity.finish();
	}
}
