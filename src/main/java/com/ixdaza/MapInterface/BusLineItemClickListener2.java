package com.ixdaza.MapInterface;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.LineInfo;
import com.ixdaza.g.SearchResult;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交路线地图切屏事件监听类. 当点击后,结束当前Activity,在地图上显示所选路线.
 */
final class BusLineItemClickListener2 implements AdapterView.OnItemClickListener {

	private SearchLineActivity activity;

	BusLineItemClickListener2(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Detach segment buttons left from an earlier route before drawing this one.
		if (mapIndex.mapView.indexOfChild(MapOverlayLayout.nextButton) != -1)
			mapIndex.mapView.removeView(MapOverlayLayout.nextButton);
		if (mapIndex.mapView.indexOfChild(MapOverlayLayout.prevButton) != -1)
			mapIndex.mapView.removeView(MapOverlayLayout.prevButton);
		// The rows are the steps of the first plan (RouteLineAdapter), so position is a step index.
		// Items are LineInfo entries; each stop is a long[] with longitude at 0 and latitude at 1.
		List lines = ((SearchResult) AppState.searchResults.get(0))
				.getItems();
		AppState.routePoints = new ArrayList<long[]>();
		AppState.stationName = AppConstants.viewLineAction;
		// stationList becomes start cache, one marker per line at its first stop, then end cache: 3
		// lines give 5 entries.
		MapOverlayLayout.stationList = new ArrayList<StationInfo>();
		MapOverlayLayout.stationList.add(AppState.routeStart);
		for (int i = 0; i < lines.size(); i++) {
			LineInfo line = (LineInfo) lines.get(i);
			List positions = line.stops;
			for (int j = 0; j < positions.size(); j++) {
				// 缓存站点名称
				if (j == 0) {
					StationInfo station = new StationInfo();
					station.setLabel(line.name);
					station.setName(line.name);
					station.setLongitude( ((long[]) positions.get(0))[0]);
					station.setLatitude( ((long[]) positions.get(0))[1]);
					MapOverlayLayout.stationList.add(station);
				}
				// Every stop of every line is appended to routePoints in order, forming the whole
				// path.
				AppState.routePoints.add( (long[]) positions.get(j));
			}
		}
		MapOverlayLayout.stationList.add(AppState.routeEnd);
		// Finishes this screen, then calls routeDrawHandler directly on this thread with an empty
		// message.
		activity.finish();
		Message msg = Message.obtain();
		MapOverlayLayout.routeDrawHandler.handleMessage(msg);
		// 设置路线状态，更新上一段/下一段按钮图标
		MapOverlayLayout.selectedIndex = position + 1;
		System.out.println(position + "," + (MapOverlayLayout.stationList.size() - 3));
		// With 5 overlay entries, position 2 disables next and position 0 disables prev; others
		// enable both.
		if (position == MapOverlayLayout.stationList.size() - 3) {
			MapOverlayLayout.nextButton.setEnabled(false);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory
					.decodeResource(activity.getResources(),
							R.drawable.next_disabled));
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory
					.decodeResource(activity.getResources(), R.drawable.prev));
		} else if (position == 0) {
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory
					.decodeResource(activity.getResources(), R.drawable.next));
			MapOverlayLayout.prevButton.setEnabled(false);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory
					.decodeResource(activity.getResources(),
							R.drawable.prev_disabled));
		} else {
			MapOverlayLayout.prevButton.setEnabled(true);
			MapOverlayLayout.nextButton.setEnabled(true);
			MapOverlayLayout.prevButton.setImageBitmap(BitmapFactory
					.decodeResource(activity.getResources(), R.drawable.prev));
			MapOverlayLayout.nextButton.setImageBitmap(BitmapFactory
					.decodeResource(activity.getResources(), R.drawable.next));
		}
		if ( (MapOverlayLayout.stationList != null)
				&& ( (AppState.startAddress.equals(AppConstants.searchKind)) || (AppState.startName
						.equals(AppConstants.viewLineAction)))) {
			// Index position + 1 skips the start cache at index 0, so it must stay below
			// stationList.size().
			MapOverlayLayout.overlayTileView.currentStation = ((StationInfo) MapOverlayLayout.stationList
					.get(position + 1));
			Message msg_location = Message.obtain();
			mapIndex.busStopHandler.handleMessage(msg_location);
			MapOverlayLayout.refreshMapView();
			if ( (AppState.hasLocation)
					&& (MapOverlayLayout.currentCoords[1] > 1.0D)
					&& (MapOverlayLayout.overlayTileView.locationMarker != null)) {
				MapOverlayLayout.drawLocationMarker();
			}
		}
	}
}
