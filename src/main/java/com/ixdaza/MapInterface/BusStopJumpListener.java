/*
 * Handles a tap on a stop in the bus detail list while a station list is loaded and AppState holds
 * one of the two line-view actions. It closes the search screens, moves the map selection to index
 * step, sets the prev/next buttons to match and redraws the map. position only decides whether the
 * jump happens; step picks the stop. When position is past the end of the list, an end-of-line
 * toast is shown instead.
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
 * Bus bubble jump binding this class for event processing. 
 */
final class BusStopJumpListener 
	implements View.OnClickListener {
	private SearchBusContentActivity activity;
	
	private final int position;
	private final int step;
	
	BusStopJumpListener(SearchBusContentActivity activity, int position, int step){
		this.activity = activity;
		this.position = position;
		this.step = step;
	}

	@Override
	public final void onClick(View v) {
		if (MapOverlayLayout.stationList != null && ((AppState.startAddress.equals(AppConstants.viewLineSelectedAction)) || (AppState.startName.equals(AppConstants.viewLineAction)))) {
			int size = MapOverlayLayout.stationList.size();
			if (position < size) {
				// The screens are finished before the map state changes; activeInstance must be
				// non-null here, while the plan screen is null-checked.
				SearchLineActivity.activeInstance.finish();
				if(BusLinePlanActivity2.instance != null){
					BusLinePlanActivity2.instance.finish();
				}
				activity.finish();
				MapOverlayLayout.selectedIndex = step;
				// Button states for a list of size 5: step 1 disables prev; step 2 gives 4 < 5, so
				// both are enabled; step 3 gives 5 == 5, so next is disabled. Step 0, or step + 2
				// > size, leaves both buttons as they were.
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
				// handleMessage is called directly, so the stop handler runs synchronously on this
				// thread, with an empty message, before the map refresh.
				mapIndex.busStopHandler.handleMessage(msg);
				MapOverlayLayout.refreshMapView();
			}else {
				Toast.makeText(MapOverlayLayout.context,"这里已经是终点了",Toast.LENGTH_SHORT).show();
			}
			// This also runs after the end-of-line hint. The marker is redrawn only when located,
			// currentCoords[1] exceeds 1 and the location marker exists.
			if (AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1 && MapOverlayLayout.overlayTileView.locationMarker != null){
				MapOverlayLayout.drawLocationMarker();
			}
		}
	}
}
