/*
 * Loads a tile's cached bytes for the current zoom level and decodes them. It draws them on the
 * shared tile canvas at the tile's offset minus the renderer padding, then pushes the shared
 * bitmap to the tile image.
 */
package com.ixdaza.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.cache.CacheStore;
import com.ixdaza.a.TileRenderer;

final class TileDecodeHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		try {
			String tileKey = msg.obj.toString();
			// A key with no stored offset, or with no cached bytes, is ignored without drawing.
			if (TileMapView.tileOffsets.get(tileKey) != null) {
				byte[] tileBytes = CacheStore.loadTileBytes(tileKey, mapIndex.zoomLevel);
				if (tileBytes != null) {
					Bitmap tileBitmap = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length);
					int[] offset = (int[]) TileMapView.tileOffsets.get(tileKey);
					int x = offset[0];
					int y = offset[1];
					TileMapView.canvas.drawBitmap(tileBitmap, (float) (x - TileRenderer.padding), (float) (y - TileRenderer.padding),
							null);
					TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
					tileBitmap.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
