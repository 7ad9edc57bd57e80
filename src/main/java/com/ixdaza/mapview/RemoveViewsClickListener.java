package com.ixdaza.mapview;

import android.view.View;

final class RemoveViewsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.tipView) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
        }

        if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.secondaryLayer) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.secondaryLayer);
        }

        if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.primaryLayer) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.primaryLayer);
        }

        MapOverlayLayout.suppressOverlays = true;
        MapOverlayLayout.searchActive = false;
        MapOverlayLayout.dragSuppressed = false;
        MapOverlayLayout.drawLocationMarker();
    }
}
