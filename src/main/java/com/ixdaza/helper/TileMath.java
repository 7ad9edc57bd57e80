/*
 * Converts between longitude/latitude, tile indices and global pixel coordinates on a grid where
 * zoom level z splits 360 degrees into 2^z tiles across and down, with tile indices counted from
 * 1. updateCenter reads the map view's offset and scale, finds the lon/lat under the screen center
 * and stores it in RequestBuilder. getTileInfo and pixelToLonLat are inverse mappings at the same
 * zoom level.
 */
package com.ixdaza.helper;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.mapview.TileMapView;

public final class TileMath {
	
	private static int counter = 0;

	public static void updateCenter() {
		float x = TileMapView.offsetX;
		float y = TileMapView.offsetY;
		int cx = mapIndex.screenWidth / 2;
		int cy = mapIndex.screenHeight / 2;
		float scale = TileMapView.scale;
		int startX = TileMapView.minCellX;
		int startY = TileMapView.minCellY;
		// The center's map pixel is the first loaded cell's pixel origin plus the on-screen
		// distance from the view offset to the center, divided by scale to undo zoom.
		long mx = (long) ((startX * TileMapView.tileSize) + (cx - x) / scale);
		long my = (long) ((startY * TileMapView.tileSize) + (cy - y) / scale);
		double[] result = pixelToLonLat(mx, my, mapIndex.zoomLevel);
		RequestBuilder.longitude = result[0];
		RequestBuilder.latitude = result[1];
	}

	public static double[] getTileInfo(double lon, double lat, int z) {
		double[] info = new double[8];
		// At z=1, per is 180, so lon 0, lat 0 gives column 2 with fraction 0 and row 1 with
		// fraction 0.5, which is pixel (2*tileSize, 1.5*tileSize).
		double per = 360.0 / Math.pow(2, z);
		double lonOffset = 180 + lon;
		double latOffset = 90 - lat;
		long row = (long) (latOffset / per) + 1;
		long column = (long) (lonOffset / per) + 1;
		info[0] = column;
		info[1] = row;
		info[2] = (lonOffset % per / per);
		info[3] = (latOffset % per / per);
		double pixelX = (column * TileMapView.tileSize)
				+ info[2] * TileMapView.tileSize;
		double pixelY = (row * TileMapView.tileSize)
				+ info[3] * TileMapView.tileSize;
		info[4] = pixelX;
		info[5] = pixelY;
		info[6] = lon;
		info[7] = lat;
		return info;
	}

	public static int[] getPixelXY(double longitude, double latitude) {
		int[] rs = new int[2];
		// Degrees from the west and north edges are divided by the fixed step, multiplied by 128
		// and shifted by 1024, so lon -180 and lat 90 map to (1024, 1024).
		int x = (int) (((longitude + 180) / 0.0054931640625) * 128) + 1024;
		int y = (int) (((90 - latitude) / 0.0054931640625) * 128) + 1024;
		rs[0] = x;
		rs[1] = y;
		return rs;
	}

	/**
	 * Converts a tile key "x_y" at zoom level fromLevel into the key(s) of
	 * the corresponding tile(s) at zoom level toLevel.
	 */
	public static String[] expandTileKeys(String key, int fromLevel,
			int toLevel)
	{
		String[] keys = null;
		int xyNumber = 1;

		if (fromLevel == toLevel) {
			keys = new String[1];
			keys[0] = key;
		} else {
			String[] temp = key.split("_");
			int y = Integer.parseInt(temp[1]);
			int x = Integer.parseInt(temp[0]);

			int per = (int) Math.pow(2, Math.abs(toLevel - fromLevel));

			int yb = y * per;
			int xb = x * per;

			// Going to a lower level divides with rounding up, so "5_6" from level 3 to 1 (per 4)
			// becomes "2_2"; going higher expands to a per-by-per block ending at x*per, y*per, so
			// "2_3" from level 1 to 2 gives "3_5", "4_5", "3_6", "4_6".
			if (fromLevel > toLevel) {
				y = (y - 1 + per) / per;
				x = (x - 1 + per) / per;
				keys = new String[1];
				keys[0] = new StringBuilder(String.valueOf(x)).append("_")
						.append(y).toString();

			} else {
				xyNumber = per * per;
				keys = new String[xyNumber];
				int plot = 0;
				for (int lat = yb - per + 1; lat <= yb; lat++) {
					for (int lng = xb - per + 1; lng <= xb; lng++) {
						keys[plot++] = new StringBuilder(String.valueOf(lng))
								.append("_").append(lat).toString();
					}
				}

			}

		}

		return keys;
	}

	/**
	 * Scales pixel distances to degree spans at tileSize pixels per 360/2^z degrees, without the
	 * one-tile shift or the -180/90 origin that pixelToLonLat applies.
	 */
	public static double[] tileToLonLat(double x, double y, int z) {
		double[] rs = new double[2];
		double dt = 360.0 / (Math.pow(2, z));
		double mlon = (x / TileMapView.tileSize * dt);
		double mlat = (y / TileMapView.tileSize);
		rs[0] = mlon;
		rs[1] = dt * mlat;
		return rs;
	}

	public static double[] pixelToLonLat(double x, double y, int z) {
		double[] rs = new double[8];
		double dt = Math.pow(2, z);
		// Subtracting tileSize removes the 1-based tile offset added by getTileInfo, so passing
		// its pixel back returns the original lon and lat.
		double mlon = ((x - TileMapView.tileSize))/(TileMapView.tileSize * dt) * 360;
		double mlat = ((y - TileMapView.tileSize))/(TileMapView.tileSize * dt) * 360;

		rs[0] = mlon - 180.0;
		rs[1] = 90 - mlat;
		
		return rs;
	}

}
