/*
 * Rebuilds the tile map by calling initialize(true) for any message, printing failures instead of
 * propagating them.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
	private TileMapView tileMap;

	RefreshHandler(TileMapView tileMap) {
		this.tileMap = tileMap;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			tileMap.initialize(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
