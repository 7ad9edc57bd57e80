/*
 * Writes a chosen name into the start or end field according to
 * SearchLineActivity.middlePointLabel, and also stores it as the matching AppState city. The
 * matching location name is cleared to "". equals is called on middlePointLabel, so a null label
 * throws here.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppState;

//根据当前选择的起点或终点设置输入框文字
final class SearchTextSetHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		String targetName = (String) msg.obj;
		if (SearchLineActivity.middlePointLabel.equals("START")) {
			SearchLineActivity.startLocationName = "";
			AppState.startCity = targetName;
			SearchLineActivity.startPointText
					.setText(targetName);
		}
		if (SearchLineActivity.middlePointLabel.equals("END")) {
			SearchLineActivity.endLocationName = "";
			AppState.endCity = targetName;
			SearchLineActivity.endPointText
					.setText(targetName);
		}
	}
}
