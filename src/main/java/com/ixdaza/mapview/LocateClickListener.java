/*
 * Handles the locate button. It clears the locate selection, restores the button image, and
 * removes the tip view and the next and previous paging buttons from the map. It then reopens a
 * screen chosen by AppState.startName. The search action returns to SearchResultActivity for a
 * result. The view-line action opens one of two bus-line plan activities, picked by
 * AppState.mapLevel. All state is read and written through static fields of MapOverlayLayout,
 * mapIndex and AppState.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.ixdaza.MapInterface.BusLinePlanActivity;
import com.ixdaza.MapInterface.BusLinePlanActivity2;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchResultActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;

final class LocateClickListener implements View.OnClickListener {

	private MapOverlayLayout owner;

	LocateClickListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {

		mapIndex.cityName = mapIndex.lastQuery;
		MapOverlayLayout.locateSelected = false;
		Bitmap bitmap = BitmapFactory.decodeResource(
				MapOverlayLayout.context.getResources(), R.drawable.locate);
		MapOverlayLayout.locateButton.setImageBitmap(bitmap);
		// Each removal is guarded by indexOfChild, so a view that is not attached is skipped
		// rather than removed.
		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.tipView) != -1) {
			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
			MapOverlayLayout.tipView.setVisibility(View.GONE);
		}
		if (mapIndex.mapView.indexOfChild(MapOverlayLayout.nextButton) != -1) {
			mapIndex.mapView.removeView(MapOverlayLayout.nextButton);
		}
		if (mapIndex.mapView.indexOfChild(MapOverlayLayout.prevButton) != -1) {
			mapIndex.mapView.removeView(MapOverlayLayout.prevButton);
		}
		MapOverlayLayout.overlaysHidden = false;
		// Any other startName only resets the overlay state and opens no screen, and a mapLevel
		// other than 1 or 2 does the same.
		if (AppState.startName.equals(AppConstants.searchAction)) {
			Intent intent = new Intent((mapIndex) MapOverlayLayout.context,
					SearchResultActivity.class);
			((mapIndex) MapOverlayLayout.context).startActivityForResult(
					intent, 1);
			// The POI label is taken off the overlay tile view after the result screen has been
			// requested.
			MapOverlayLayout.overlayTileView
					.removeView(MapOverlayLayout.overlayTileView.poiLabel);
		} else if (AppState.startName.equals(AppConstants.viewLineAction)) {
			if(AppState.mapLevel==1){
				Intent intent = new Intent(MapOverlayLayout.context, BusLinePlanActivity2.class);
				((mapIndex) MapOverlayLayout.context).startActivity(intent);
			}else if(AppState.mapLevel==2){
				Intent intent = new Intent(MapOverlayLayout.context, BusLinePlanActivity.class);
				((mapIndex) MapOverlayLayout.context).startActivity(intent);
			}
		}
	}
}
