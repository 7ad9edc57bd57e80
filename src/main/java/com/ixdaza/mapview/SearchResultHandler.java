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

/**
 * Parses the search reply in msg.obj into POI markers. They are appended to stationList and to a
 * fresh resultItems list.
 */
final class SearchResultHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		String resultStr = (String) msg.obj;
		try {
			// A reply starting with "$" means no result and gets the same state and toast as the
			// other failure paths.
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
				// Everything from the first "#$" on is dropped before parsing.
				if (resultStr.indexOf("#$") != -1) {
					index = resultStr.indexOf("#$");
					resultStr = resultStr.substring(0, index);
				}
				// Count of stations already listed. New icons are numbered from it (i + length),
				// while each StationInfo index restarts at i.
				int length = MapOverlayLayout.stationList.size();

				SearchResultActivity.resultItems = new ArrayList<StationInfo>();

				double lon = 0d;
				double lat = 0d;
				String title = "";
				String address = "";
				StationInfo station;

				// All overlay views are cleared before the new markers are added.
				MapOverlayLayout.overlayTileView.removeAllViews();
				// Records are split on "@" and fields on "^". Field 0 of the first record is "0"
				// on success. Fields 5 and 6 hold title and address, 8 and 9 hold lon and lat.
				String[] informations = resultStr.split("@");
				String[] station_tips;

				// 遍历出每个需要显示的点的信息
				// 获取第1个，以便判断是否正常返回
				String[] station_split = informations[0].split("\\^");
				String isSuccess = station_split[0];

				if (isSuccess.equals("0")) { // 正常返回
					station_tips = new String[informations.length];
					for (int i = 0; i < informations.length; i++) {
						station_split = informations[i].split("\\^");
						lon = Double.parseDouble(station_split[8]);
						lat = Double.parseDouble(station_split[9]);
						title = station_split[5];
						address = station_split[6];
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
						viewX = (int) (viewX * TileMapView.tileSize);
						viewY = (int) (viewY * TileMapView.tileSize);
						// 添加地图上显示的点
						IndexedImageView stationIcon = new IndexedImageView(
								MapOverlayLayout.mapView.getContext(), i + length);
						Bitmap stationIconBtm = BitmapFactory
								.decodeResource(
										MapOverlayLayout.context.getResources(),
										R.drawable.poi);

						stationIcon.setImageBitmap(stationIconBtm);

						// The pin is centered horizontally and sits with its bottom edge on the
						// point.
						AbsoluteLayout.LayoutParams stationIconLayout = new AbsoluteLayout.LayoutParams(
								stationIconBtm.getWidth(),
								stationIconBtm.getHeight(),
								(int) ((viewX + offsetX) * TileMapView.scale)
										- stationIconBtm.getWidth() / 2,
								(int) ((viewY + offsetY) * TileMapView.scale)
										- stationIconBtm.getHeight());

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
						station.setPhone(station_split[7]);
						station.setImageName(station_split[1]);
						station.setIndex(i);
						station.deselect();
						// The "地址" prefix is added after setAddress, so only the tip text carries
						// it and the stored address stays raw.
						if (address == null || address.equals("")) {
							address = "地址：暂无地址信息";
						} else if (address.indexOf("地址") == -1) {
							address = "地址:" + address;
						}

						station_tips[i] = "<font color=#00008b>" + title
								+ "</font><br>" + address;

						MapOverlayLayout.stationList.add(station);
						SearchResultActivity.resultItems.add(station);
					}

					// Each station stores the previous record's tip in its tag and the next one's
					// in its related field, wrapping at both ends. A one-row page has no neighbours.
					for (int j = 0; station_tips.length > 1 && j < station_tips.length; j++) {
						String nextTip = "";
						String previousTip = "";
						station = MapOverlayLayout.stationList.get(j + length);
						if (j == 0) {
							nextTip = station_tips[j + 1];
							previousTip = station_tips[station_tips.length - 1];
						} else if (j == station_tips.length - 1) {
							nextTip = station_tips[0];
							previousTip = station_tips[j - 1];
						} else {
							nextTip = station_tips[j + 1];
							previousTip = station_tips[j - 1];
						}
						station.setTag(previousTip);
						station.setRelated(nextTip);
					}

					AppState.walkingMode = true;
					AppState.showTraffic = true;
					// In search mode the markers just added are removed again and loadingFinished
					// is set. stationList and resultItems still hold the stations.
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
			// Any parse or index error ends like an empty reply. Stations added before the error
			// stay in both lists.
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
