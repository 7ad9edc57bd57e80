/*
 * Resets one end of SearchLineActivity's route form to the user's own location, chosen by
 * middlePointLabel. The START or END text field gets the my_local string, which is also stored as
 * startCity or endCity in AppState. The matching location name is emptied and that field takes
 * focus.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppState;

final class SearchTextHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		if (SearchLineActivity.middlePointLabel == "START") {
			AppState.startCity = SearchLineActivity.appContext.getResources()
					.getString(R.string.my_local);
			SearchLineActivity.startPointText.setText(AppState.startCity);
			SearchLineActivity.startLocationName = "";
			// Setting the label back to MIDDLE makes later messages do nothing until the label is
			// set to START or END again.
			SearchLineActivity.middlePointLabel = "MIDDLE";
			SearchLineActivity.startPointText.setFocusable(true);
			SearchLineActivity.startPointText.requestFocus();
		} else if (SearchLineActivity.middlePointLabel == "END") {
			AppState.endCity = SearchLineActivity.appContext.getResources()
					.getString(R.string.my_local);
			SearchLineActivity.endPointText.setText(AppState.endCity);
			SearchLineActivity.endLocationName = "";
			SearchLineActivity.middlePointLabel = "MIDDLE";
			SearchLineActivity.endPointText.setFocusable(true);
			SearchLineActivity.endPointText.requestFocus();
		}
	}

}
