/*
 * Takes a decoded tile bitmap and its tile key from a message. If that key still has an offset, it
 * clears the spot with the blank tile and draws the bitmap shifted up and left by the renderer
 * padding. It then refreshes the tile image and recycles the bitmap.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.g.MapLabel;
import com.ixdaza.a.TileRenderer;

final class TileBitmapDrawHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		try {
			MapLabel data = (MapLabel) msg.obj;
			String tileKey = data.text;
			if (TileMapView.tileOffsets.get(tileKey) != null) {
				int[] offset = (int[]) TileMapView.tileOffsets.get(tileKey);
				int x = offset[0];
				int y = offset[1];
				TileMapView.canvas.drawBitmap(TileMapView.blankTile, (float) x, (float) y, null);
				TileMapView.canvas.drawBitmap(data.icon, (float) (x - TileRenderer.padding), (float) (y - TileRenderer.padding), null);
				TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
				data.icon.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
