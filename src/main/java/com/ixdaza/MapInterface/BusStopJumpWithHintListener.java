/*
 * Handles a tap on a stop while a station list exists and AppState holds one of the two line-view
 * actions. If position is within stationList, it closes the search screens, moves the selection
 * and current station to index step, sets the prev/next buttons and redraws. Otherwise it shows an
 * end-of-line toast.
 */
package com.ixdaza.MapInterface;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Jumps to the given bus stop on the map, or shows a hint when the end of
 * the line has been reached. 
 */
final class BusStopJumpWithHintListener 
	implements View.OnClickListener {
	private SearchBusContentActivity activity;
	
	private final int position;
	private final int step;
	
	BusStopJumpWithHintListener(SearchBusContentActivity activity, int position, int step){
		this.activity = activity;
		this.position = position;
		this.step = step;
	}

	@Override
	public final void onClick(View v) {
		if (MapOverlayLayout.stationList != null && ((AppState.startAddress.equals(AppConstants.viewLineSelectedAction)) || (AppState.startName.equals(AppConstants.viewLineAction)))) {
			int size = MapOverlayLayout.stationList.size();
			// position, not step, is checked against size, so step must already be a valid index
			// for get(step) below.
			if (position < size) {
				SearchLineActivity.activeInstance.finish();
				if(BusLinePlanActivity2.instance != null){
					BusLinePlanActivity2.instance.finish();
				}
				activity.finish();
				MapOverlayLayout.selectedIndex = step;
				// Example with size 6: step 1 disables prev; step 3 gives 5 < 6, so both are
				// enabled; step 4 gives 6 == 6, so next is disabled; step 0 leaves both as they
				// were.
				if (step - 1 == 0) {
					MapOverlayLayout.nextButton.setEnabled(true);
                    MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next));
					MapOverlayLayout.prevButton.setEnabled(false);
					MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev_disabled));
				} else if (step + 2 < MapOverlayLayout.stationList.size()) {
					MapOverlayLayout.nextButton.setEnabled(true);
                    MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next));
					MapOverlayLayout.prevButton.setEnabled(true);
					MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev));
				} else if (step + 2 == MapOverlayLayout.stationList.size()) {
					MapOverlayLayout.nextButton.setEnabled(false);
                    MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.next_disabled));
					MapOverlayLayout.prevButton.setEnabled(true);
					MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.prev));
				}
				MapOverlayLayout.overlayTileView.currentStation = MapOverlayLayout.stationList.get(step);
				Message msg = Message.obtain();
				// Calling handleMessage directly runs the stop handler now, not through the
				// message queue.
				mapIndex.busStopHandler.handleMessage(msg);
				MapOverlayLayout.refreshMapView();
			}else {
				Toast.makeText(MapOverlayLayout.context,"这里已经是终点了",Toast.LENGTH_SHORT).show();
			}
			// Runs after either branch, including the toast.
			if (AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1 && MapOverlayLayout.overlayTileView.locationMarker != null){
				MapOverlayLayout.drawLocationMarker();
			}
		}
	}
}
