/*
 * Closes the map popups. It removes the tip, stop and POI labels from the overlay tile view where
 * attached, sets the overlay and search flags, and redraws the location marker.
 */
package com.ixdaza.mapview;

import android.view.View;

final class RemoveViewsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // indexOfChild returns -1 when the view is not a child, so removal is attempted only for
        // attached views.
        if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.tipView) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
        }

        if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.stopLabel) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.stopLabel);
        }

        if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.poiLabel);
        }

        MapOverlayLayout.suppressOverlays = true;
        MapOverlayLayout.searchActive = false;
        MapOverlayLayout.locationTipHidden = false;
        MapOverlayLayout.drawLocationMarker();
    }
}
