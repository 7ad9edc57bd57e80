/*
 * Shows the name label for the current station on the map. It hides the location tip, moves the
 * station icon to the top and places the label above the icon, using the tile radius, tile size
 * and scale. It then refreshes the map and redraws the location marker.
 */
package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.TileMapView;
import com.ixdaza.mapview.MapOverlayLayout;

final class MapPoiUpdateHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		// The tip may not be a child of the overlay, so any exception from removing it is ignored;
		// the hidden flag is set first anyway.
		try {
			MapOverlayLayout.locationTipHidden = true;
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
		} catch (Exception ignored) {

		}
		// The icon's left and top are read before it is removed and added again, and they are used
		// as the anchor for the label.
		double centerX = MapOverlayLayout.overlayTileView.currentStation.getIcon().getLeft();
		double centerY = MapOverlayLayout.overlayTileView.currentStation.getIcon().getTop();

		MapOverlayLayout.updateStepButtons();
		Bitmap poimark = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.poi);
		// Removing the icon and adding it again makes it the last child, so it is drawn above the
		// other overlay views.
		MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
		MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
		// A view that already has a parent cannot be added again, so the label is taken off before
		// it is re-added below.
		if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1)
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.poiLabel);
		MapOverlayLayout.overlayTileView.poiLabel.fitText(MapOverlayLayout.overlayTileView.currentStation.getName());
		// x = (left + tileRadiusX * tileSize) * scale - poi width / 8 - tip width / 2, and y =
		// (top + tileRadiusY * tileSize) * scale - poi height - tip height. For example, left 100,
		// radius 1, tile size 256, scale 1, poi width 32 and tip width 120 give 356 - 4 - 60 =
		// 292.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.poiLabel.tipWidth, MapOverlayLayout.overlayTileView.poiLabel.tipHeight,
				(int) ((centerX + (TileMapView.tileRadiusX * TileMapView.tileSize)) * TileMapView.scale)
						- (poimark.getWidth() / 8) - MapOverlayLayout.overlayTileView.poiLabel.tipWidth / 2,
				(int) ((centerY + (TileMapView.tileRadiusY * TileMapView.tileSize)) * TileMapView.scale)
						- poimark.getHeight() - MapOverlayLayout.overlayTileView.poiLabel.tipHeight);

		MapOverlayLayout.overlayTileView.poiLabel.setLayoutParams(params);
		MapOverlayLayout.overlayTileView.poiLabel.setOnClickListener(new SelectPoiClickListener(this));
		MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.poiLabel);
		MapOverlayLayout.refreshMapView();

		// Redrawn last, only when a location is known and a marker exists, so it stays on top of
		// the new label.
		if (AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1 && MapOverlayLayout.overlayTileView.locationMarker != null) {
			MapOverlayLayout.drawLocationMarker();

		}
	}
}
