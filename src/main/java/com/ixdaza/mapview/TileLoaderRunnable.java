/*
 * Walks the visible tile keys. For each key whose state is "0" and that has an offset, it loads
 * the cached bytes at the current zoom, decodes them and posts a label holding the bitmap and key
 * to tileLoadHandler. It then marks the key "1". The loop stops as soon as the zoom level changes.
 * Only a pass finished at the same zoom calls TileLoader.enableFullLoad.
 */
package com.ixdaza.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.g.MapLabel;

final class TileLoaderRunnable implements Runnable {
	private TileMapView tileMap;

	TileLoaderRunnable(TileMapView tileMap) {
		this.tileMap = tileMap;
	}

	@Override
	public final void run() {
		try {
			int currentZoom = mapIndex.zoomLevel;
			for (int i = 0; i < TileMapView.visibleTileKeys.size() && currentZoom == mapIndex.zoomLevel; ++i) {
				System.out.println();
				String tileKey = TileMapView.visibleTileKeys.get(i).toString();
				// only load unloaded tiles
				if (TileMapView.tileState.get(tileKey) != null) {
					if (((String) TileMapView.tileState.get(tileKey)).equals("0")) {
						try {
							if (TileMapView.tileOffsets.get(tileKey) != null) {
								byte[] tileBytes = CacheStore.loadTileBytes(tileKey, mapIndex.zoomLevel);
								if (tileBytes != null) {
									Bitmap tileBitmap = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length);
									MapLabel label = new MapLabel();
									label.icon = tileBitmap;
									label.text = tileKey;
									Message bitmapMsg = Message.obtain();
									bitmapMsg.obj = label;
									TileMapView.tileLoadHandler.sendMessage(bitmapMsg);
									// The key is marked loaded right after posting, so a later
									// pass skips it even if the draw has not run yet.
									TileMapView.tileState.put(tileKey, "1");
								} else {
									// Missing bytes leave the key at "0", so a later pass tries it
									// again.
									TileMapView.tileState.put(tileKey, "0");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (currentZoom != mapIndex.zoomLevel) {
				return;
			}
			TileLoader.enableFullLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
