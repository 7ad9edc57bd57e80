/*
 * Paints the blank tile over a tile's area on the shared canvas at its stored offset, then
 * refreshes the tile image.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;

final class TileDrawHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		try {
			String tileKey = msg.obj.toString();
			if (TileMapView.tileOffsets.get(tileKey) != null) {
				int[] offset = (int[]) TileMapView.tileOffsets.get(tileKey);
				int offsetX = offset[0];
				int offsetY = offset[1];
				TileMapView.canvas.drawBitmap(TileMapView.blankTile, (float) offsetX, (float) offsetY, null);
				// A 512 tile is covered by four blank tiles 256 apart: at offset (512, 0) they
				// land at (512,0), (768,0), (512,256) and (768,256).
				if (TileMapView.tileSize == 512) {
					TileMapView.canvas.drawBitmap(TileMapView.blankTile, (float) (offsetX + 256), (float) offsetY, null);
					TileMapView.canvas.drawBitmap(TileMapView.blankTile, (float) offsetX, (float) (offsetY + 256), null);
					TileMapView.canvas.drawBitmap(TileMapView.blankTile, (float) (offsetX + 256), (float) (offsetY + 256), null);
				}
				TileMapView.tileImage.setImageBitmap(TileMapView.tileBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
