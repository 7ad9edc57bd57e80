/*
 * Switches the map to the city carried in msg.obj as a CityItem. First it shows a warning toast
 * when free SD card space is at most 0.2. Then it stores the city's code, name and parsed
 * coordinates in mapIndex. It recomputes the tile bounds and pixel origin for the current zoom,
 * resets app state and reinitializes the map view.
 */
package com.ixdaza.mapview;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.CityItem;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

final class PositionHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		// 变更城市信息
		if (mapIndex.getAvailableSdcardMb() <= 0.2) {
			Toast.makeText(
					mapIndex.instance,
					"SDcard存储空间不足,请删除部分文件后再继续浏览!",
					Toast.LENGTH_LONG).show();
		}
		CityItem newCurrentCity = (CityItem) msg.obj;
		mapIndex.cityCode = newCurrentCity.code;
		mapIndex.cityName = newCurrentCity.name;
		// A longitude or latitude that is not a number makes parseDouble throw before the bounds
		// or origin are updated.
		mapIndex.centerCoords[0] = Double.parseDouble(newCurrentCity.longitude);
		mapIndex.centerCoords[1] = Double.parseDouble(newCurrentCity.latitude);
		MapOverlayLayout.mapBounds = TileMath.getTileInfo(
				mapIndex.centerCoords[0], mapIndex.centerCoords[1],
				mapIndex.zoomLevel);
		// Origin is (bounds[0] + bounds[2]) * tileSize, e.g. 100 and 20 with tileSize 2 give
		// 240.
		MapOverlayLayout.originX = (int) (MapOverlayLayout.mapBounds[0]
				* TileMapView.tileSize + MapOverlayLayout.mapBounds[2]
				* TileMapView.tileSize);
		MapOverlayLayout.originY = (int) (MapOverlayLayout.mapBounds[1]
				* TileMapView.tileSize + MapOverlayLayout.mapBounds[3]
				* TileMapView.tileSize);
		MapOverlayLayout.locateSelected = false;
		AppState.resetState();
		MapOverlayLayout.mapView.initialize(true);
	}
}
