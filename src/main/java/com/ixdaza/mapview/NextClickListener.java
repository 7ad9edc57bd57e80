/*
 * Click handler for the next button: it leaves locate mode, hides the address and location tips,
 * then advances the shared selectedIndex through stationList. In search mode it recenters mapIndex
 * on the next station and relabels it with poiLabel. In line-viewing mode it sets the current
 * station and calls mapIndex.selectStationHandler directly. Both modes update the prev and next
 * buttons' enabled state and images, redraw the map, and redraw the location marker when a
 * position is known.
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

//地图下一个
final class NextClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	NextClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View view) {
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

		// These flags are set on every click, before the mode checks, so they change even when the
		// index does not move.
		locationTipHidden = true;
		searchActive = false;
		ImageView clickedButton = (ImageView) view;
		// In search mode, selectedIndex indexes stationList directly, from 0 to size-1.
		if (stationList != null
				&& AppState.startName.equals(AppConstants.searchAction)) {

			// Only an index below the last one advances; e.g. with 3 stations index 1 moves to 2,
			// while index 2 stays and only the tips are hidden.
			if (selectedIndex <= stationList.size() - 1) {
				if (selectedIndex < stationList.size() - 1) {
					selectedIndex++;
					prevButton.setEnabled(true);
					nextButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.next));
					prevButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.prev));

					overlayTileView.currentStation = (StationInfo) stationList
							.get(selectedIndex);

					// centerCoords holds longitude in slot 0 and latitude in slot 1.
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
					// Landing on the last index, e.g. 2 of 3, disables next and shows its disabled
					// image.
					if (selectedIndex == stationList.size() - 1) {
						clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
								R.drawable.next_disabled));
						clickedButton.setEnabled(false);
					}
				}
			}
			// The location marker is redrawn only when a position is known, its latitude is above
			// 1.0 and a marker view exists.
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
			// In line view at map level 3 with index 2, the station at index 2 is reselected and
			// next is disabled without moving the index, and the method returns before the
			// location marker step.
			if (AppState.mapLevel == 3 && selectedIndex==2) {
				clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.next_disabled));
				clickedButton.setEnabled(false);
				Toast.makeText(context, "这里已经是终点了", 0).show();
				prevButton.setEnabled(true);
				prevButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.prev));
				overlayTileView.currentStation = (StationInfo) stationList
						.get(selectedIndex);		
				Message selectLineMessage = Message.obtain();
				// handleMessage is called directly rather than posted, so the station is processed
				// before refreshMapView runs.
				mapIndex.selectStationHandler.handleMessage(selectLineMessage);
				refreshMapView();
				return;
			}
			// Line view stops two short of the list end: with 5 stations the index advances at
			// most to 3, and reaching 3 disables next with a toast.
			if (selectedIndex + 2 < stationList.size()) {
				selectedIndex++;
				prevButton.setEnabled(true);
				prevButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.prev));
				clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.next));
				overlayTileView.currentStation = (StationInfo) stationList
						.get(selectedIndex);				
				Message selectLineMessage = Message.obtain();
				mapIndex.selectStationHandler.handleMessage(selectLineMessage);
				refreshMapView();
				if (selectedIndex + 2 == stationList.size()) {
					clickedButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.next_disabled));
					clickedButton.setEnabled(false);
					Toast.makeText(context, "这里已经是终点了", 0).show();
				}

			}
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
