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
		try {
			MapOverlayLayout.dragSuppressed = true;
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.altTileSource);
		} catch (Exception ignored) {

		}
		double centerX = MapOverlayLayout.overlayTileView.locationOverlay.getIcon().getLeft();
		double centerY = MapOverlayLayout.overlayTileView.locationOverlay.getIcon().getTop();

		MapOverlayLayout.updateStepButtons();
		Bitmap poimark = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.poi);
		MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationOverlay.getIcon());
		MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.locationOverlay.getIcon());
		if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.primaryLayer) != -1)
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.primaryLayer);
		MapOverlayLayout.overlayTileView.primaryLayer.fitText(MapOverlayLayout.overlayTileView.locationOverlay.getName());
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.primaryLayer.tipWidth, MapOverlayLayout.overlayTileView.primaryLayer.tipHeight,
				(int) ((centerX + (TileMapView.tileRadiusX * TileMapView.tileSize)) * TileMapView.scale)
						- (poimark.getWidth() / 8) - MapOverlayLayout.overlayTileView.primaryLayer.tipWidth / 2,
				(int) ((centerY + (TileMapView.tileRadiusY * TileMapView.tileSize)) * TileMapView.scale)
						- poimark.getHeight() - MapOverlayLayout.overlayTileView.primaryLayer.tipHeight);

		MapOverlayLayout.overlayTileView.primaryLayer.setLayoutParams(params);
		MapOverlayLayout.overlayTileView.primaryLayer.setOnClickListener(new SelectPoiClickListener(this));
		MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.primaryLayer);
		MapOverlayLayout.refreshMapView();

		if (AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1 && MapOverlayLayout.overlayTileView.mapImage != null) {
			MapOverlayLayout.drawLocationMarker();

		}
	}
}
