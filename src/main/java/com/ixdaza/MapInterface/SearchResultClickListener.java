/*
 * Opens a tapped search result on the map. It marks the row as selected, stores its StationInfo as
 * the overlay's current station, centres mapIndex on it, redraws POI markers, runs
 * locationMarkerHandler and closes the results screen.
 */
package com.ixdaza.MapInterface;

import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ixdaza.g.StationInfo;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	private SearchResultActivity activity;
	
	SearchResultClickListener(SearchResultActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> a, View v, int index, long id) {
		// The loading footer added by SearchResultScrollListener sits in the same list. Comparing
		// the clicked view with footerLayout keeps a footer tap from being read as an item.
		if (v != activity.footerLayout) {
			// fromLocal 0 makes SelectPoiActivity2 use getName and getAddress instead of splitting
			// getNameAndAddress.
			SelectPoiActivity2.fromLocal=0;
			com.ixdaza.mapview.MapOverlayLayout.selectedIndex = index;
			com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation = (StationInfo) ((Adapter) a.getAdapter())
					.getItem(index);
			// Selection and map centre are set from the item before markers are drawn and
			// locationMarkerHandler is called directly.
			mapIndex.centerCoords[0] = com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getLongitude();
			// Index 0 holds longitude and index 1 latitude, that is x then y.
			mapIndex.centerCoords[1] = com.ixdaza.mapview.MapOverlayLayout.overlayTileView.currentStation.getLatitude();

			com.ixdaza.mapview.MapOverlayLayout.drawPoiMarkers();
			Message msg = Message.obtain();
			mapIndex.locationMarkerHandler.handleMessage(msg);

			// The results screen closes only after the map state and markers are updated.
			SearchResultActivity.activeInstance.finish();
		}

	}

}
