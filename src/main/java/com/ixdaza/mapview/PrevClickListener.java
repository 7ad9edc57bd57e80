/*
 * Click handler for the prev button: it leaves locate mode, hides the address and location tips,
 * then steps the shared selectedIndex back through stationList. In search mode it recenters
 * mapIndex on the earlier station and relabels it. In line-viewing mode it sets the current
 * station and calls mapIndex.selectStationHandler directly. Both modes update the two navigation
 * buttons, redraw the map, and redraw the location marker when a position is known.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.g.StationInfo;

//地图上一个
final class PrevClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	PrevClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	/**
	 * This mirrors the next listener.
	 */
	@Override
	public final void onClick(View view) {
		// clickedButton is the clicked prev button itself.
		ImageView clickedButton = (ImageView) view;
		// 去掉定位图标,显示箭头
		locateSelected = false;
		Bitmap locationBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.locate);
		locateButton.setImageBitmap(locationBitmap);
		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.tipView) != -1) {
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
		}
		if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
		}
		// These flags are set on every click, before the mode checks.
		locationTipHidden = true;
		searchActive = false;
		if (stationList != null
				&& AppState.startName.equals(AppConstants.searchAction)) {

			if (selectedIndex >= 0) {
				// Search mode stops at index 0: e.g. index 1 moves to 0, which then disables prev,
				// while at 0 only the tips are hidden.
				if (selectedIndex > 0) {
					selectedIndex--;
					nextButton.setEnabled(true);
					nextButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.next));
					clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.prev));

					overlayTileView.currentStation = (StationInfo) stationList
							.get(selectedIndex);

					// Longitude goes into centerCoords[0] and latitude into centerCoords[1].
					mapIndex.centerCoords[0] = overlayTileView.currentStation.getLongitude();
					mapIndex.centerCoords[1] = overlayTileView.currentStation.getLatitude();

					overlayTileView.poiLabel.fitText(overlayTileView.currentStation
							.getName());
					// 先删除，再添加

					if (overlayTileView.indexOfChild(overlayTileView.poiLabel) != -1) {
						overlayTileView.removeView(overlayTileView.poiLabel);
					}
					overlayTileView.addView(overlayTileView.poiLabel);
					refreshMapView();
					if (selectedIndex == 0) {
						clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
								R.drawable.prev_disabled));
						clickedButton.setEnabled(false);

					}
				}
			}
			if (AppState.hasLocation) {
				if (MapOverlayLayout.currentCoords[1] > 1.0) {
					if (overlayTileView.locationMarker != null) {
						drawLocationMarker();
					}
				}
			}
		} else if (stationList != null
				&& (AppState.endAddress
						.equals(AppConstants.viewLineSelectedAction) || AppState.startName
							.equals(AppConstants.viewLineAction))) {
			// selectedIndex is clamped to the last valid index before stepping back, so get() stays
			// in range.
			if (selectedIndex > stationList.size() - 1) {
				selectedIndex = stationList.size() - 1;
			}
			// Line view stops at index 1, not 0: e.g. index 3 moves to 2, and reaching 1 disables
			// prev with a toast.
			if (selectedIndex - 1 > 0) {
				selectedIndex--;
				nextButton.setEnabled(true);
				nextButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.next));
				clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.prev));

				overlayTileView.currentStation = (StationInfo) stationList
						.get(selectedIndex);			
				Message selectLineMessage = Message.obtain();
				// The handler is called directly, not posted, so the selection is handled before
				// the redraw.
				mapIndex.selectStationHandler.handleMessage(selectLineMessage);
				refreshMapView();
				if (selectedIndex - 1 == 0) {
					clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.prev_disabled));
					clickedButton.setEnabled(false);
					Toast.makeText(context, "这里已经是起点了", 0).show();
				}
			}
			// The marker is redrawn only with a known position, currentCoords[1] above 1.0 and an
			// existing marker view.
			if (AppState.hasLocation) {
				if (MapOverlayLayout.currentCoords[1] > 1.0) {
					if (overlayTileView.locationMarker != null) {
						drawLocationMarker();
					}
				}
			}
		}
	}
}
