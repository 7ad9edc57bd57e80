/*
 * Click handler for the main search button: it clears the tips and the search background from the
 * map, disables the overlay buttons, sets map level 1, and opens SearchLineActivity with a
 * slide-up animation.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;

// 搜索按钮，主界面
final class SearchClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 *
	 * @param instance 所属的地图图层
	 */
	SearchClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View arg0) {
		if (overlayTileView
				.indexOfChild(tipView) != -1) {
			overlayTileView.removeView(tipView);
		}
		if (overlayTileView.indexOfChild(overlayTileView.locationTip) != -1) {
			// After removal the location tip is also set GONE, so it stays hidden.
			overlayTileView.removeView(overlayTileView.locationTip);
			overlayTileView.locationTip.setVisibility(View.GONE);
		}

		mapIndex.mapView.removeView(mapIndex.mapView.searchBackground);
		ViewHelper.setViewsEnabled(owner.overlayButtons, false);

		overlaysHidden = false;
		AppState.mapLevel = 1;
		// overridePendingTransition follows startActivity so that it applies to this activity
		// change.
		Intent intent = new Intent(context,
				SearchLineActivity.class);
		((mapIndex) context).startActivity(intent);
		((mapIndex) context).overridePendingTransition(R.anim.slide_in_up,
				R.anim.slide_out_down);
	}
}
