/*
 * Receives the reply to a start or end point search and turns its first record into a StationInfo.
 * SearchLineActivity.currentPoint decides whether the point goes into AppState.routeStart or
 * routeEnd, together with the text typed in the matching box. SearchLineActivity.searchRoute is
 * then called with both box texts. A reply with no match, a non-zero result code or a parse
 * failure sets walkingMode and shows the search_null_tips toast instead.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;

/**
 * Parses a search response and keeps only its first record for the start or end slot, then asks
 * for a route.
 */
final class FirstResultHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		// The cast is outside the try, so an obj that is not a String throws a ClassCastException
		// that the catch below does not handle.
		String result = (String) msg.obj;
		try {
			// A leading "$" means no match. This path leaves isSearchOpen unchanged, unlike the
			// other not-found paths.
			if(result.startsWith("$")){
				// 未预先分割，表明是查找不到相关信息,发出提示信息
				AppState.walkingMode = true;
				Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context
						.getResources().getString(R.string.search_null_tips),
						Toast.LENGTH_LONG).show();
			}
			else{
				// 查找到结果
				String[] component = null;
				// 去掉"#$"及其后的内容
				if (!(result.indexOf("#$") == -1)) {
					// 分割出具体的结果(@)，放于数组component中
					result = result.substring(0, result.indexOf("#$"));
					// Records are split on "@" and fields on "^". Anything from "#$" onward is
					// dropped first. Field 0 of record 0 is the result code.
					component = result.split("@");
				} else {
					component = result.split("@");
				}
				// Example: "0^a^b^c^d^Name^Addr^x^116.3^39.9@..." gives code "0", label "Name",
				// address "Addr", longitude 116.3 and latitude 39.9.
				String state = component[0];
				String[] resultState = state.split("\\^");
				String resultCode = resultState[0];
				// 判断结果的汇报情况
				if (resultCode.equals("0")) {
					// 初始化待选结果列表
					SearchLineActivity.pendingList = new ArrayList<StationInfo>();
					// 取第一条结果的具体信息
					String[] exactInfo = component[0].split("\\^");
					// The first record carries both the code and the data and needs at least ten
					// fields: 5 label, 6 address, 8 longitude, 9 latitude.
					double lon = Double.parseDouble(exactInfo[8]);
					double lat = Double.parseDouble(exactInfo[9]);
					String label = exactInfo[5];
					String address = exactInfo[6];
					StationInfo station = new StationInfo();
					station.setLongitude(lon);
					station.setLatitude(lat);
					station.setLabel(label);
					station.setAddress(address);
					station.setIndex(0);
					station.deselect();
						// 获取起点与终点输入框中的文字
						String startText = SearchLineActivity.startPointText.getText().toString();
						// If currentPoint is neither "START" nor "END", nothing is cached, but
						// searchRoute still runs.
						String endText = SearchLineActivity.endPointText.getText().toString();
						// 区分标记,传递参数
						if (SearchLineActivity.currentPoint.equals("START")) {
							AppState.routeStart = station;
							AppState.startCity = startText;
							SearchLineActivity.startLocationName = startText;
						}
						// for the end ordinate point
						else if (SearchLineActivity.currentPoint.equals("END")) {
							AppState.routeEnd = station;
							AppState.endCity = endText;
							SearchLineActivity.endLocationName = endText;
						}
						((SearchLineActivity)SearchLineActivity.appContext).searchRoute(startText, endText);
				}
				
				else {
					AppState.walkingMode = true;
					AppState.isSearchOpen = false;
					// 未查询到
					Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context
							.getResources().getString(R.string.search_null_tips),
							Toast.LENGTH_LONG).show();
				}
			}
			
		} catch (Exception e) {
			// A null obj, a short record or a bad number ends up here and shows the same not-found
			// toast.
			AppState.walkingMode = true;
			AppState.isSearchOpen = false;
			// 未查询到
			Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context
					.getResources().getString(R.string.search_null_tips),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
