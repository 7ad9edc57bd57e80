/*
 * Parses a route search reply from msg.obj into StationInfo objects. The reply is a string of
 * records split on '$', with fields split on '^'. It rebuilds MapOverlayLayout.stationList and
 * gives each station an HTML tip. It then links each station to its neighbours' tips and opens
 * SearchResultActivity for a result. A short reply or any parse failure instead sets the walking
 * and search flags and shows the no-result toast.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchResultActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;
import com.ixdaza.helper.AppState;

import java.util.ArrayList;

final class RouteResultHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		String items = (String) msg.obj;
		int length = items.length();
		try {
			// A reply shorter than 50 characters is treated as having no results.
			if (length >= 50) {
				double lon = 0;
				double lat = 0;
				String title = "";
				String address = "";
				String note = "";
				String cityName = "";
				String typeId = "";
				String subtypeId = "";
				StationInfo station;
				int index = 0;
				// Everything from the first "$0" onward is dropped, so "a$b$0tail" leaves "a$b".
				if (items.indexOf("$0") != -1) {
					index = items.indexOf("$0");
					items = items.substring(0, index);
				}
				MapOverlayLayout.stationList = new ArrayList<StationInfo>();
				MapOverlayLayout.overlayTileView.removeAllViews();
				String[] records = items.split("\\$");
				String[] tips = new String[records.length];
				// 遍历出每个需要显示的点的信息
				for (int i = 0; i < records.length; i++) {
					// Appending " ^" keeps trailing empty fields, which split would otherwise
					// discard. For example, "t^a^n^1^2^c^^" yields only six fields, but with the
					// suffix it yields eight and passes the check. The record's last field gains a
					// trailing space.
					String lineItem = records[i] + " ^";
					String[] fields = lineItem.split("\\^");
					// A skipped record leaves tips[i] null, and later stations keep
					// record index i, so list position and index can differ.
					if (fields.length < 8) {
						continue;
					}
					/*********************** 添加点的图标信息 begin *********/
					IndexedImageView stationIcon = new IndexedImageView(
							MapOverlayLayout.mapView.getContext(), i);
					stationIcon.setImageBitmap(BitmapFactory.decodeResource(
							MapOverlayLayout.context.getResources(), R.drawable.poi));
					stationIcon.setOnClickListener(new PoiListClickListener(
							this));

					/*********************** 添加点的图标信息 end ***********/
					// 存储该点的信息，此控件的id也将保存
					title = fields[0];
					address = fields[1];
					note = fields[2];
					// A non-numeric coordinate throws here and the whole reply falls through to
					// the no-result toast.
					lon = Double.parseDouble(fields[3]);
					lat = Double.parseDouble(fields[4]);
					cityName = fields[5];
					typeId = fields[6];
					subtypeId = fields[7];
					station = new StationInfo();
					station.setIcon(stationIcon);
					station.setLongitude(lon);
					station.setLatitude(lat);
					station.setLabel(title);
					station.setAddress(address);
					station.setNote(note);
					station.setIndex(i);
					station.setCityName(cityName);
					station.setType(typeId);
					station.setCategory(subtypeId);

					// The station already holds the raw address. Only the tip text gets the
					// placeholder for an empty address, or the 地址 prefix when that label is
					// missing.
					if (address == null || address.equals("")) {
						address = "地址：暂无地址信息";
					} else if (address.indexOf("地址") == -1) {
						address = "地址:" + address;
					}
					String poiInfo = "<font color=#00008b>" + title
							+ "</font><br>" + address;

					station.setIndex(i);

					station.deselect();
					MapOverlayLayout.stationList.add(station);
					tips[i] = poiInfo;
				}
				for (int j = 0; j < tips.length; j++) {
					String nextTip = "";
					String previousTip = "";
					// Stops once j passes the end of stationList, which is shorter than tips when
					// records were skipped.
					if (j > MapOverlayLayout.stationList.size() - 1) {
						break;
					}
					station = MapOverlayLayout.stationList.get(j);
					// Wraps at both ends: the first station's previous tip is the last entry of
					// tips, and the last station's next tip is tips[0].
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
				Message resultMessage = Message.obtain();
				resultMessage.obj = MapOverlayLayout.stationList;
				MapOverlayLayout.overlayTileView.removeAllViews();
				Intent intent = new Intent(MapOverlayLayout.context,
						SearchResultActivity.class);
				((mapIndex) MapOverlayLayout.context).startActivityForResult(
						intent, 1);
			} else {
				AppState.walkingMode = true;
				AppState.isSearchOpen = false;
				Toast.makeText(
						MapOverlayLayout.context,
						MapOverlayLayout.context.getResources().getString(
								R.string.search_null_tips), Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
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
