/*
 * Handles a tap on a stop while a station list is loaded and AppState holds a line-view action. It
 * closes the search screens, focuses the map on stationList[position] and sets the prev/next
 * buttons to match. One position both gates the jump and picks the stop, so an out-of-range tap
 * changes nothing except the location redraw check.
 */
package com.ixdaza.MapInterface;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Jumps to the given bus stop on the map without any hint when the stop is
 * out of range.
 */
final class BusStopJumpSilentListener 
	implements View.OnClickListener {
	private SearchBusContentActivity activity;
	
	private final int position;
	
	BusStopJumpSilentListener(SearchBusContentActivity activity, int position){
		this.activity = activity;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		if (MapOverlayLayout.stationList != null && ((AppState.startAddress.equals(AppConstants.viewLineSelectedAction)) || (AppState.startName.equals(AppConstants.viewLineAction)))) {
			int size = MapOverlayLayout.stationList.size();
			if (position < size) {
				SearchLineActivity.activeInstance.finish();
				if(BusLinePlanActivity2.instance != null){
					BusLinePlanActivity2.instance.finish();
				}
				activity.finish();
				MapOverlayLayout.selectedIndex = position;
				// For size 4: position 1 disables prev; position 2 gives 4 == 4 and disables next;
				// position 0 or 3 leaves the buttons unchanged. The first test wins, so with size
				// 3 position 1 disables prev but keeps next enabled.
				if (position - 1 == 0) {
					MapOverlayLayout.nextButton.setEnabled(true);
                    MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next));
					MapOverlayLayout.prevButton.setEnabled(false);
					MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev_disabled));
				} else if (position + 2 < MapOverlayLayout.stationList.size()) {
					MapOverlayLayout.nextButton.setEnabled(true);
                    MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next));
					MapOverlayLayout.prevButton.setEnabled(true);
					MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev));
				} else if (position + 2 == MapOverlayLayout.stationList.size()) {
					MapOverlayLayout.nextButton.setEnabled(false);
                    MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next_disabled));
					MapOverlayLayout.prevButton.setEnabled(true);
					MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev));
				}
				MapOverlayLayout.overlayTileView.currentStation = MapOverlayLayout.stationList.get(position);
				Message msg = Message.obtain();
				// The direct handleMessage call runs the stop handler synchronously, before the
				// map refresh.
				mapIndex.busStopHandler.handleMessage(msg);
				MapOverlayLayout.refreshMapView();
			}
			// Checked even when no jump happened, so the location marker can be redrawn on every
			// tap in line mode.
			if (AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1 && MapOverlayLayout.overlayTileView.locationMarker != null){
				MapOverlayLayout.drawLocationMarker();
			}
		}
	}
}
