/*
 * Parses a comma-separated coordinate string from a message and moves the map. Three fields send
 * the second and third to updateViewport and refresh all overlays. Any other count sets the first
 * two as the static offsets and as the map view's layout params.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

final class CoordinateUpdateHandler extends Handler {
	private TileMapView tileMap;

	CoordinateUpdateHandler(TileMapView tileMap) {
		this.tileMap = tileMap;
	}

	@Override
	public final void handleMessage(Message msg) {
		String coordinateStr = msg.obj.toString();
		try {
			String[] parts = coordinateStr.toString().split(",");
			if (parts.length == 3) {
				// three fields: x,y follow the first one
				float offsetX = Float.parseFloat(parts[1]);
				float offsetY = Float.parseFloat(parts[2]);
				MapOverlayLayout.mapView.updateViewport((int) offsetX, (int) offsetY);
				MapOverlayLayout.refreshAll();
			} else {
				// Simple offset: x,y
				float offsetX = Float.parseFloat(parts[0]);
				float offsetY = Float.parseFloat(parts[1]);
				// Truncation drops the fraction toward zero, so "12.9,-3.7" gives offsets 12 and
				// -3.
				TileMapView.offsetX = (int) offsetX;
				TileMapView.offsetY = (int) offsetY;
				AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(TileMapView.viewWidth, TileMapView.viewHeight, TileMapView.offsetX,
						TileMapView.offsetY);
				MapOverlayLayout.mapView.setLayoutParams(layoutParams);
			}
		} catch (Exception e) {
			// A short or non-numeric string ends up here before any state is written.
			System.out.println(coordinateStr);
			e.printStackTrace();
		}
	}
}
