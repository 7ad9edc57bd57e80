package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.AppState;
import com.ixdaza.map.MapMetrics;
import com.ixdaza.mapview.MapOverlayLayout;

final class MapPoiUpdateHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		try {
			MapOverlayLayout.dragSuppressed = true;
			MapOverlayLayout.tileMap.removeView(MapOverlayLayout.tileMap.altTileSource);
		} catch (Exception ignored) {

		}
		double centerX = MapOverlayLayout.tileMap.locationOverlay.getView().getLeft();
		double centerY = MapOverlayLayout.tileMap.locationOverlay.getView().getTop();

		if (MapOverlayLayout.pendingState == MapOverlayLayout.busOverlay.size() - 1) {
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.prev));
			MapOverlayLayout.nextButton.setEnabled(false);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(),
					R.drawable.next_disabled));
		} else if (MapOverlayLayout.pendingState == 0) {
			MapOverlayLayout.prevButton.setEnabled(false);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(),
					R.drawable.prev_disabled));
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.next));
		} else {
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.prev));
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.next));

		}
		Bitmap poimark = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.poi);
		MapOverlayLayout.tileMap.removeView(MapOverlayLayout.tileMap.locationOverlay.getView());
		MapOverlayLayout.tileMap.addView(MapOverlayLayout.tileMap.locationOverlay.getView());
		if (MapOverlayLayout.tileMap.indexOfChild(MapOverlayLayout.tileMap.primaryLayer) != -1)
			MapOverlayLayout.tileMap.removeView(MapOverlayLayout.tileMap.primaryLayer);
		MapOverlayLayout.tileMap.primaryLayer.setBubble(MapOverlayLayout.tileMap.locationOverlay.getBubble());
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(MapOverlayLayout.tileMap.primaryLayer.width, MapOverlayLayout.tileMap.primaryLayer.height,
				(int) ((centerX + (MapMetrics.tileRadiusX * MapMetrics.tileSize)) * MapMetrics.scale)
						- (poimark.getWidth() / 8) - MapOverlayLayout.tileMap.primaryLayer.width / 2,
				(int) ((centerY + (MapMetrics.tileRadiusY * MapMetrics.tileSize)) * MapMetrics.scale)
						- poimark.getHeight() - MapOverlayLayout.tileMap.primaryLayer.height);

		MapOverlayLayout.tileMap.primaryLayer.setLayoutParams(params);
		MapOverlayLayout.tileMap.primaryLayer.setOnClickListener(new SelectPoiClickListener(this));
		MapOverlayLayout.tileMap.addView(MapOverlayLayout.tileMap.primaryLayer);
		MapOverlayLayout.refreshMapView();

		if (AppState.hasLocation && MapOverlayLayout.mapCoords[1] > 1 && MapOverlayLayout.tileMap.mapImage != null) {
			MapOverlayLayout.drawLocationMarker();

		}
	}
}
