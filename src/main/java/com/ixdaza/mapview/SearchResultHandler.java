/*
 * Turns a POI search reply into markers on the overlay tile view and into entries shared by
 * MapOverlayLayout.stationList and SearchResultActivity.resultItems. A reply starting with "$", a
 * first field other than "0", or any exception leads to the no-result toast and cleared search
 * flags. Otherwise each '@'-separated record is split on '^' into coordinates, title, address,
 * phone and image name. The record is placed as an icon using the same tile arithmetic as the map
 * bounds, then linked to its neighbours' tips.
 */
package com.ixdaza.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchResultActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

import java.util.ArrayList;

final class SearchResultHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		String resultStr = (String) msg.obj;
		try {
			if (resultStr.startsWith("$")) {
				AppState.walkingMode = true;
				AppState.isSearchOpen = false;
				Toast.makeText(
						MapOverlayLayout.context,
						MapOverlayLayout.context.getResources().getString(
								R.string.search_null_tips), Toast.LENGTH_LONG)
						.show();
			} else {
				int index = 0;
				// Everything from the first "#$" onward is dropped before the records are split.
				if (resultStr.indexOf("#$") != -1) {
					index = resultStr.indexOf("#$");
					resultStr = resultStr.substring(0, index);
				}
				// New stations are appended after the existing ones. With 10 already present,
				// record 2 gets icon index 12, while its station index stays 2 and neighbour
				// lookups add the same 10.
				int length = MapOverlayLayout.stationList.size();

				SearchResultActivity.resultItems = new ArrayList<StationInfo>();

				double lon = 0d;
				double lat = 0d;
				String title = "";
				String address = "";
				StationInfo station;

				// The overlay is cleared before the status check, so a reply whose first field is
				// not "0" still leaves the overlay empty.
				MapOverlayLayout.overlayTileView.removeAllViews();
				String[] records = resultStr.split("@");
				String[] tips;

				// 遍历出每个需要显示的点的信息
				// 获取第1个，以便判断是否正常返回
				String[] fields = records[0].split("\\^");
				String isSuccess = fields[0];

				// Only the first record's first field is checked. Every record must then have at
				// least ten fields, or the index error goes to the catch below.
				if (isSuccess.equals("0")) { // 正常返回
					tips = new String[records.length];
					for (int i = 0; i < records.length; i++) {
						fields = records[i].split("\\^");
						lon = Double.parseDouble(fields[8]);
						lat = Double.parseDouble(fields[9]);
						title = fields[5];
						address = fields[6];
						double[] offset = TileMath.getTileInfo(lon, lat,
								mapIndex.zoomLevel);
						// Example: tileRadiusX 160, mapBounds[0] 100, offset[0] 102 gives 162. With
						// tileSize 2 that is 324, and offset[2] 10 adds 20.
						int viewX = TileMapView.tileRadiusX
								- ((int) MapOverlayLayout.mapBounds[0] - (int) offset[0]);
						int viewY = TileMapView.tileRadiusY
								- ((int) MapOverlayLayout.mapBounds[1] - (int) offset[1]);

						int offsetX = (int) (offset[2] * TileMapView.tileSize);
						int offsetY = (int) (offset[3] * TileMapView.tileSize);
						// Tile counts become pixels here, and the in-tile pixel offset is added
						// when the layout is built.
						viewX = (int) (viewX * TileMapView.tileSize);
						viewY = (int) (viewY * TileMapView.tileSize);
						// 添加地图上显示的点
						IndexedImageView stationIcon = new IndexedImageView(
								MapOverlayLayout.mapView.getContext(), i + length);
						Bitmap stationBitmap = BitmapFactory
								.decodeResource(
										MapOverlayLayout.context.getResources(),
										R.drawable.poi);

						stationIcon.setImageBitmap(stationBitmap);

						// The icon is anchored at its bottom center. With x 344, scale 1.5 and a
						// 20-pixel-wide bitmap, the left edge is 516 - 10 = 506, and the top is a
						// full bitmap height above the point.
						AbsoluteLayout.LayoutParams stationIconLayout = new AbsoluteLayout.LayoutParams(
								stationBitmap.getWidth(),
								stationBitmap.getHeight(),
								(int) ((viewX + offsetX) * TileMapView.scale)
										- stationBitmap.getWidth() / 2,
								(int) ((viewY + offsetY) * TileMapView.scale)
										- stationBitmap.getHeight());

						stationIcon.setLayoutParams(stationIconLayout);
						MapOverlayLayout.overlayTileView.addView(stationIcon);
						stationIcon
								.setOnClickListener(new RecentPoiClickListener(this));

						station = new StationInfo();
						station.setIcon(stationIcon);
						station.setLongitude(lon);
						station.setLatitude(lat);
						station.setLabel(title);
						station.setName(title);
						station.setAddress(address);
						station.setPhone(fields[7]);
						station.setImageName(fields[1]);
						station.setIndex(i);
						station.deselect();
						// The prefix or placeholder applies only to the tip; the station keeps the
						// raw address.
						if (address == null || address.equals("")) {
							address = "地址：暂无地址信息";
						} else if (address.indexOf("地址") == -1) {
							address = "地址:" + address;
						}

						tips[i] = "<font color=#00008b>" + title
								+ "</font><br>" + address;

						// The same StationInfo object goes into both lists, so changes through one
						// list are seen in the other.
						MapOverlayLayout.stationList.add(station);
						SearchResultActivity.resultItems.add(station);
					}

					// Each station stores the previous record's tip in its tag and the next one's
					// in its related field, wrapping at both ends. A one-row page has no neighbours.
					for (int j = 0; tips.length > 1 && j < tips.length; j++) {
						String nextTip = "";
						String previousTip = "";
						station = MapOverlayLayout.stationList.get(j + length);
						if (j == 0) {
							nextTip = tips[j + 1];
							previousTip = tips[tips.length - 1];
						} else if (j == tips.length - 1) {
							nextTip = tips[0];
							previousTip = tips[j - 1];
						} else {
							nextTip = tips[j + 1];
							previousTip = tips[j - 1];
						}
						station.setTag(previousTip);
						station.setRelated(nextTip);
					}

					AppState.walkingMode = true;
					AppState.showTraffic = true;
					// When the app was started from search, the icons just added are removed again
					// and loadingFinished is set. Other start names keep the icons on the overlay.
					if (AppState.startName.equals(AppConstants.searchAction)) {
						MapOverlayLayout.overlayTileView.removeAllViews();
						SearchResultActivity.loadingFinished = true;
					}
				} else {
					AppState.walkingMode = true;
					AppState.isSearchOpen = false;
					Toast.makeText(
							MapOverlayLayout.context,
							MapOverlayLayout.context.getResources().getString(
									R.string.search_null_tips),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			// Stations added before the failure stay in both lists.
			AppState.walkingMode = true;
			AppState.isSearchOpen = false;
			Toast.makeText(
					MapOverlayLayout.context,
					MapOverlayLayout.context.getResources().getString(
							R.string.search_null_tips), Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}
}
