/*
 * Parses a raw search response string and either offers the candidates in a dialog or shows the
 * no-result toast. A leading "$" means no data. Otherwise any text from "#$" onward is cut off,
 * records are split on "@" and fields on "^". The first field of the first record is the result
 * code. Only code "0" builds the candidate list.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;

//解析搜索结果并显示待选列表
final class SearchListHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		// Unlike FirstResultHandler, every "@" record becomes a candidate. The first record
		// holds both the result code and the first candidate.
		String result = (String) msg.obj;
		// Any failure in parsing, such as a missing field or a bad number, lands in the catch.
		// That path shows the same toast as a non-zero code.
		try {
			if(result.startsWith("$")){
				// 未得到预分割数据，表示没有查找到相关信息,发出提示信息
				AppState.walkingMode = true;
				Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context
						.getResources().getString(R.string.search_null_tips),
						Toast.LENGTH_LONG).show();
			}			
			else {
				// Worked example: "0^a^b^c^d^Park^Road 1^x^116.3^39.9#$tail" loses "#$tail" and
				// leaves one record. Its code is "0", label "Park", address "Road 1", longitude
				// 116.3 and latitude 39.9.
				if (!(result.indexOf("#$") == -1)) { //排除后缀
					result = result.substring(0, result.indexOf("#$"));
				}
				// The first record is both the status record and the first candidate, so the loop
				// below starts at index 0.
				String[] component = result.split("@");
				String state = component[0];
				String[] resultState = state.split("\\^");
				String resultCode = resultState[0];
				// 判断结果的汇报情况
				if (resultCode.equals("0")) {
					// 初始化待选结果列表
					SearchLineActivity.pendingList = new ArrayList<StationInfo>();
					// 得到具体的结果信息
					for (int i = 0; i < component.length; i++) {
						String type = component[i];
						String[] exactInfo = type.split("\\^");
						// Each record needs at least ten "^" fields: 5 is the label and name, 6
						// the address, 8 the longitude and 9 the latitude.
						double lon = Double.parseDouble(exactInfo[8]);
						double lat = Double.parseDouble(exactInfo[9]);
						String label = exactInfo[5];
						String address = exactInfo[6];
						StationInfo station = new StationInfo();
						station.setLongitude(lon);
						station.setLatitude(lat);
						station.setLabel(label);
						station.setName(label);
						station.setAddress(address);
						station.setIndex(0);
						station.deselect();
						SearchLineActivity.pendingList.add(station);
					}// 获取完具体信息
					// walkingMode is set true on every path through this handler.
					AppState.walkingMode = true;
					// 显示搜索结果列表,用于对搜索的结果进一步的选择
					SearchLineActivity.createSimpleDialog((SearchLineActivity) SearchLineActivity.appContext).show();
				}
				else {
					// A non-zero code also clears isSearchOpen, which the "$" branch does not do.
					AppState.walkingMode = true;
					AppState.isSearchOpen = false;
					// 未查询到
					Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context
							.getResources().getString(R.string.search_null_tips),
							Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			// 未查询到
			AppState.walkingMode = true;
			AppState.isSearchOpen = false;
			Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context
					.getResources().getString(R.string.search_null_tips),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
}
