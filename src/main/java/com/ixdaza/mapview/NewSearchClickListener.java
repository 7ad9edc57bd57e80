/*
 * Starts a new search. It removes the tip view and the location tip from the overlay tile view
 * when they are attached, and it drops the search background from the map view. It then disables
 * the overlay buttons, clears the overlays-hidden flag and launches NewSearchActivity with an
 * empty "mapselect" extra.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.NewSearchActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.ViewHelper;

final class NewSearchClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	NewSearchClickListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {

		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.tipView) != -1) {
			MapOverlayLayout.overlayTileView
					.removeView(MapOverlayLayout.tipView);
		}
		if (MapOverlayLayout.overlayTileView
				.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
			MapOverlayLayout.overlayTileView
					.removeView(MapOverlayLayout.overlayTileView.locationTip);
			MapOverlayLayout.overlayTileView.locationTip
					.setVisibility(View.GONE);
		}
		mapIndex.mapView
				.removeView(mapIndex.mapView.searchBackground);
		// The overlay buttons stay disabled after this click until some code enables them again.
		ViewHelper.setViewsEnabled(owner.overlayButtons, false);

		MapOverlayLayout.overlaysHidden = false;
		Intent intent = new Intent(MapOverlayLayout.context,
				NewSearchActivity.class);
		intent.putExtra("mapselect", "");
		((mapIndex) MapOverlayLayout.context).startActivity(intent);

	}

}
