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
final class SearchResultHandler2 extends Handler {
	@Override
	public final void handleMessage(Message msg_search2) {
		String result2 = (String) msg_search2.obj;
		try {
			// A leading "$" means no match. This path leaves isSearchOpen unchanged, unlike the
			// other not-found paths.
			if(result2.startsWith("$")){
				// 未预先分割，表明是查找不到相关信息,发出提示信息
				AppState.walkingMode = true;
				Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context
						.getResources().getString(R.string.search_null_tips),
						Toast.LENGTH_LONG).show();
			}
			else{
				// 查找到结果
				String[] component2 = null;
				// 去掉"#$"及其后的内容
				if (!(result2.indexOf("#$") == -1)) {
					// 分割出具体的结果(@)，放于数组component2中
					result2 = result2.substring(0, result2.indexOf("#$"));
					// Records are split on "@" and fields on "^". Anything from "#$" onward is
					// dropped first. Field 0 of record 0 is the result code.
					component2 = result2.split("@");
				} else {
					component2 = result2.split("@");
				}
				String state2 = component2[0];
				String[] resultState2 = state2.split("\\^");
				String resultCode2 = resultState2[0];
				// 判断结果的汇报情况
				if (resultCode2.equals("0")) {
					// 初始化待选结果列表
					SearchLineActivity.pendingList = new ArrayList<StationInfo>();
					// 取第一条结果的具体信息
					String[] exactInfo2 = component2[0].split("\\^");
					// The first record carries both the code and the data and needs at least ten
					// fields: 5 label, 6 address, 8 longitude, 9 latitude.
					double lon2 = Double.parseDouble(exactInfo2[8]);
					double lat2 = Double.parseDouble(exactInfo2[9]);
					String label2 = exactInfo2[5];
					String address2 = exactInfo2[6];
					StationInfo temp2 = new StationInfo();
					temp2.setLongitude(lon2);
					temp2.setLatitude(lat2);
					temp2.setLabel(label2);
					temp2.setAddress(address2);
					temp2.setIndex(0);
					temp2.deselect();
						// 获取起点与终点输入框中的文字
						String targetPoint2 = SearchLineActivity.startPointText.getText().toString();
						// If currentPoint is neither "START" nor "END", nothing is cached, but
						// searchRoute still runs.
						String targetEndPoint2 = SearchLineActivity.endPointText.getText().toString();
						// 区分标记,传递参数
						if (SearchLineActivity.currentPoint.equals("START")) {
							AppState.routeStart = temp2;
							AppState.startCity = targetPoint2;
							SearchLineActivity.startLocationName = targetPoint2;
						}
						// for the end ordinate point
						else if (SearchLineActivity.currentPoint.equals("END")) {
							AppState.routeEnd = temp2;
							AppState.endCity = targetEndPoint2;
							SearchLineActivity.endLocationName = targetEndPoint2;
						}
						((SearchLineActivity)SearchLineActivity.appContext).searchRoute(targetPoint2, targetEndPoint2);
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
