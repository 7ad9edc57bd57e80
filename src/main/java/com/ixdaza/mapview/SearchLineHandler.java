/*
 * Handler that records a station picked for route search and reopens SearchLineActivity. msg.obj
 * must be a StationInfo, and SearchLineActivity.currentPoint decides whether it becomes the route
 * start, the route end, or neither.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;
import com.ixdaza.g.StationInfo;

/**
 * 选择查询路线
 *
 */
final class SearchLineHandler extends Handler {
	// 处理请求.
	@Override
	public final void handleMessage(Message msg) {
		StationInfo station = (StationInfo) msg.obj;
		// Only "START" or "END" stores the station; any other value still sets walking mode and
		// opens the activity.
		if (SearchLineActivity.currentPoint.equals("START")) {
			AppState.startCity = station.getName();
			AppState.routeStart = station;
		}
		if (SearchLineActivity.currentPoint.equals("END")) {
			AppState.endCity = station.getName();
			AppState.routeEnd = station;
		}
		AppState.walkingMode = true;
		// context must be castable to both Activity and mapIndex here, or a cast throws.
		Intent intent = new Intent((Activity) context,
				SearchLineActivity.class);	

		((Activity) context).startActivity(intent);
		((mapIndex) context).overridePendingTransition(R.anim.slide_in_up,
				R.anim.slide_out_down);
	}
}
