/*
 * Lays out the overlay icons cached under one tile key. Each ImageView's caret-separated tag gives
 * its position, size, zoom, tile key and priority. The position is shifted by that tile's offset
 * and scaled, and TileMapView.addOverlay may reject it. Otherwise the view is moved and attached
 * to the base tile view once. A failure on one view skips only that view.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.util.List;

final class OverlayLayoutHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		String key = (String) msg.obj;
		try {
			if (TileMapView.tileCache.get(key) != null) {
				List views = (List) TileMapView.tileCache.get(key);
				if (views != null) {
					ImageView view;
					if (views.size() > 0) {
						for (int idx = 0; idx < views.size(); ++idx) {
							try {
								view = (ImageView) views.get(idx);
								AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
								String tag = view.getTag().toString();
								// Fields read: 0 x, 1 y, 2 width, 3 height, 4 zoom, 7 tile key, 8
								// priority.
								String[] parts = tag.split("\\^");
								int x = Integer.parseInt(parts[0]);
								int y = Integer.parseInt(parts[1]);
								int zoom = Integer.parseInt(parts[4]);
								int priority = Integer.parseInt(parts[8]);
								String tileKey = parts[7];
								int[] offset = (int[]) TileMapView.tileOffsets.get(tileKey);
								int offsetX = offset[0];
								int offsetY = offset[1];
								// Example: tile offset (256, 0), x 10 and scale 1.5 give 399, and
								// gridX is then 399 / 100 = 3.
								int updatedX = (int) ((float) (offsetX + x) * TileMapView.scale);
								int updatedY = (int) ((float) (offsetY + y) * TileMapView.scale);

								int iconWidth;
								int iconHeight;
								try {
									iconWidth = Integer.parseInt(parts[2]);
									iconHeight = Integer.parseInt(parts[3]);
								} catch (Exception e) {
									continue;
								}

								int gridX = updatedX / 100;
								int gridY = updatedY / 60;
								if (TileMapView.addOverlay(gridX, gridY, updatedX, updatedY, updatedX + iconWidth, updatedY + iconHeight,
								priority, view)) {
									continue;
								}

								param.x = updatedX;
								param.y = updatedY;
								// Below zoom 12 the icon is nudged further as the scale grows:
								// scale 1.5 adds 5 to x and 15 to y.
								if (zoom < 12) {
									param.x = (int) ((float) updatedX + 10.0F * (TileMapView.scale - 1.0F));
									param.y = (int) ((float) updatedY + 30.0F * (TileMapView.scale - 1.0F));
								}

								view.setLayoutParams(param);
								if (MapOverlayLayout.baseTileView.indexOfChild(view) == -1) {
									MapOverlayLayout.baseTileView.addView(view);
								}
							} catch (Exception e) {
								continue;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
