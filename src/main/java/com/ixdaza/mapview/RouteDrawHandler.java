/*
 * Draws a bus route as overlay markers when a message arrives. The message itself is never read;
 * all input comes from AppState.routeStart, MapOverlayLayout.stationList and the current zoom.
 * Every child of the overlay tile view is removed before the route view and markers are added, so
 * earlier overlays do not survive. Marker positions are AbsoluteLayout pixel coordinates built
 * from tile info, the center's pixel position and TileMapView.scale.
 */
package com.ixdaza.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;
import com.ixdaza.h.RouteOverlayView;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

/**
 * Recenters on AppState.routeStart, redraws the map and adds a full-view route overlay. First
 * and last stations get start and end markers, the rest bus-stop icons.
 */
final class RouteDrawHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		try {
			mapIndex.centerCoords[0] = AppState.routeStart.getLongitude();
			mapIndex.centerCoords[1] = AppState.routeStart.getLatitude();
			MapOverlayLayout.mapBounds = TileMath.getTileInfo(mapIndex.centerCoords[0],
					mapIndex.centerCoords[1], mapIndex.zoomLevel);
			// The pixel origin is read straight from elements 4 and 5 of the tile info.
			MapOverlayLayout.originX = (long) MapOverlayLayout.mapBounds[4];
			MapOverlayLayout.originY = (long) MapOverlayLayout.mapBounds[5];
			MapOverlayLayout.mapView.initialize(true);
			MapOverlayLayout.overlayTileView.removeAllViews();
			MapOverlayLayout.busOverlay = new RouteOverlayView(MapOverlayLayout.context);
			AbsoluteLayout.LayoutParams routeParams = new AbsoluteLayout.LayoutParams(
					TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
			MapOverlayLayout.busOverlay.setLayoutParams(routeParams);
			MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.busOverlay);

			// 添加起点的图标
			StationInfo startStation = MapOverlayLayout.stationList.get(0);
			Bitmap startBitmap = BitmapFactory.decodeResource(
					MapOverlayLayout.context.getResources(), R.drawable.start);
			// With one station, start and end are the same element: both markers are added and the
			// station keeps the end icon. An empty list throws into the catch below.
			IndexedImageView startStationIcon = MapOverlayLayout.createMarkerView(
					startStation.getLongitude(), startStation.getLatitude(),
					0, startBitmap);
			startStation.setIcon(startStationIcon);
			MapOverlayLayout.overlayTileView.addView(startStationIcon);

			// 添加终点的图标
			StationInfo endStation = MapOverlayLayout.stationList
					.get(MapOverlayLayout.stationList.size() - 1);
			Bitmap endBitmap = BitmapFactory.decodeResource(
					MapOverlayLayout.context.getResources(), R.drawable.end);
			IndexedImageView endStationIcon = MapOverlayLayout.createMarkerView(
					endStation.getLongitude(), endStation.getLatitude(),
					MapOverlayLayout.stationList.size() - 1, endBitmap);
			endStation.setIcon(endStationIcon);
			MapOverlayLayout.overlayTileView.addView(endStationIcon);
			AppState.startAddress = AppConstants.viewLineSelectedAction;
			int[] pixelPos = TileMath
					.getPixelXY(mapIndex.centerCoords[0], mapIndex.centerCoords[1]);
			// Computed from the same center and zoom as mapBounds; elements 2 and 3 supply the
			// in-tile offset used for every intermediate station.
			double[] offset = TileMath.getTileInfo(mapIndex.centerCoords[0],
					mapIndex.centerCoords[1], mapIndex.zoomLevel);
			// Only stations between the first and last get bus-stop icons. With two or fewer
			// stations the loop body never runs, so locationTipHidden is left unchanged.
			for (int i = 1; i < MapOverlayLayout.stationList.size() - 1; i++) {
				StationInfo station = MapOverlayLayout.stationList.get(i);
				double stationLon = station.getLongitude();
				double stationLat = station.getLatitude();
				int offsetX = 0;
				int offsetY = 0;

				// The difference from the center is scaled by a power of two relative to zoom 15.
				// At zoom 17 it is multiplied by 4, so 10 gives 40. At zoom 13 it is divided by 4,
				// so 10 gives 2 after int truncation. Zoom 15 divides by 1.
				if (mapIndex.zoomLevel > 15) {
					double scale = Math.pow(2, mapIndex.zoomLevel - 15);
					offsetX = (int) ((pixelPos[0] - stationLon) * scale);
					offsetY = (int) ((pixelPos[1] - stationLat) * scale);
				} else {
					double scale = Math.pow(2, 15 - mapIndex.zoomLevel);
					offsetX = (int) ((pixelPos[0] - stationLon) / scale);
					offsetY = (int) ((pixelPos[1] - stationLat) / scale);
				}

				// Example: tileRadiusX 160, tileSize 2 and offset[2] 30 give 380. A station 50
				// pixels left of center then lands at 330.
				int viewX = TileMapView.tileRadiusX * TileMapView.tileSize
						+ (int) (offset[2] * TileMapView.tileSize);
				int viewY = TileMapView.tileRadiusY * TileMapView.tileSize
						+ (int) (offset[3] * TileMapView.tileSize);
				viewX = viewX - offsetX;
				viewY = viewY - offsetY;
				IndexedImageView stationIcon = new IndexedImageView(
						MapOverlayLayout.context, i);
				Bitmap stationBitmap = BitmapFactory.decodeResource(
						MapOverlayLayout.context.getResources(), R.drawable.bus_stop);
				stationIcon.setImageBitmap(stationBitmap);
				// The icon is centered on the scaled point: viewX 330, scale 1.5 and a
				// 20-pixel-wide bitmap give a left edge of 495 - 10 = 485.
				AbsoluteLayout.LayoutParams stationIconLayout = new AbsoluteLayout.LayoutParams(
						stationBitmap.getWidth(), stationBitmap.getHeight(),
						(int) (viewX * TileMapView.scale) - stationBitmap.getWidth()
								/ 2, (int) (viewY * TileMapView.scale)
								- stationBitmap.getHeight() / 2);

				stationIcon.setLayoutParams(stationIconLayout);
				MapOverlayLayout.overlayTileView.addView(stationIcon);
				stationIcon.setOnClickListener(new PoiSelectClickListener(this));
				station.setIcon(stationIcon);
				// Only the first intermediate station gets the stop label. fitText sizes it to the
				// station label. It is placed so its bottom meets the icon's top edge, with its
				// center shifted left by a quarter of the icon width.
				if (i == 1) {
					MapOverlayLayout.overlayTileView.currentStation = station;
					MapOverlayLayout.overlayTileView.stopLabel.fitText(MapOverlayLayout.overlayTileView.currentStation
							.getLabel());

					stationIconLayout = new AbsoluteLayout.LayoutParams(
							MapOverlayLayout.overlayTileView.stopLabel.tipWidth,
							MapOverlayLayout.overlayTileView.stopLabel.tipHeight,
							(int) (viewX * TileMapView.scale)
									- stationBitmap.getWidth() / 4
									- MapOverlayLayout.overlayTileView.stopLabel.tipWidth
									/ 2,
							(int) (viewY * TileMapView.scale)
									- stationBitmap.getHeight() / 2
									- MapOverlayLayout.overlayTileView.stopLabel.tipHeight);
					MapOverlayLayout.overlayTileView.stopLabel
							.setLayoutParams(stationIconLayout);

					MapOverlayLayout.overlayTileView
							.addView(MapOverlayLayout.overlayTileView.stopLabel);
				}

				if (MapOverlayLayout.overlayTileView
						.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
					MapOverlayLayout.overlayTileView
							.removeView(MapOverlayLayout.overlayTileView.locationTip);
				}
				MapOverlayLayout.locationTipHidden = true;
			}

		} catch (Exception e) {
			// Any exception is only printed, so overlay views added before the failure stay on
			// screen.
			e.printStackTrace();
		}
	}
}
