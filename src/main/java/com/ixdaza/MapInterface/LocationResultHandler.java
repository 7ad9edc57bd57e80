/*
 * Handles a location result Message and logs msg.obj first. If AppState.isMoving is set, it
 * switches to walking mode and shows a long toast. Otherwise it fills the start or end field with
 * the my_local label and AppState.myLocation, then calls searchRoute on SearchLineActivity with
 * both field texts.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixdaza.helper.AppState;

final class LocationResultHandler extends Handler {
	LocationResultHandler() {
	}



	@Override
	public final void handleMessage(Message msg) {
		try {
			String locationResult = msg.obj.toString();
			System.out.println("result=" + locationResult);

			// isMoving takes precedence: no endpoint is filled and no route search starts.
			if (AppState.isMoving) {
				AppState.walkingMode = true;
				
				Toast.makeText(SearchLineActivity.appContext, "目前无法定位",
						Toast.LENGTH_LONG).show();
			} else {

				// currentPoint picks which endpoint gets the "my location" label and which cache
				// gets AppState.myLocation.
				if (SearchLineActivity.currentPoint.equals("START")) {
					AppState.startCity = SearchLineActivity.appContext.getResources().getString(R.string.my_local);
					SearchLineActivity.startPointText.setText(AppState.startCity);
					AppState.routeStart = AppState.myLocation;
					SearchLineActivity.startLocationName = AppState.startCity;

				}
				if (SearchLineActivity.currentPoint.equals("END")) {
					AppState.endCity = SearchLineActivity.appContext.getResources().getString(R.string.my_local);

					SearchLineActivity.endPointText.setText(AppState.endCity);
					AppState.routeEnd = AppState.myLocation;

					SearchLineActivity.endLocationName = AppState.endCity;

				}

				// Both texts are read back from the views after the update. The endpoint just set
				// now carries the my_local string, and the other keeps its current text.
				String startText = SearchLineActivity.startPointText.getText().toString();
				String endText = SearchLineActivity.endPointText.getText().toString();
				((SearchLineActivity) SearchLineActivity.appContext).searchRoute(startText, endText);
			}

		} catch (Exception ex) {
			// Reached for any failure above, such as a null msg.obj or an appContext that is not a
			// SearchLineActivity. The outcome matches the moving case, but with a short toast.
			AppState.walkingMode = true;
			Toast.makeText(SearchLineActivity.appContext, "目前无法定位",
					Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}
}
