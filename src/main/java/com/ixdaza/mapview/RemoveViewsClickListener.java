package com.ixdaza.mapview;

import android.view.View;

final class RemoveViewsClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if(MapOverlayLayout.tileMapView.indexOfChild(MapOverlayLayout.overlayView) != -1) {
            MapOverlayLayout.tileMapView.removeView(MapOverlayLayout.overlayView);
        }

        if(MapOverlayLayout.tileMapView.indexOfChild(MapOverlayLayout.tileMapView.secondaryLayer) != -1) {
            MapOverlayLayout.tileMapView.removeView(MapOverlayLayout.tileMapView.secondaryLayer);
        }

        if(MapOverlayLayout.tileMapView.indexOfChild(MapOverlayLayout.tileMapView.primaryLayer) != -1) {
            MapOverlayLayout.tileMapView.removeView(MapOverlayLayout.tileMapView.primaryLayer);
        }

        MapOverlayLayout.locatingActive = true;
        MapOverlayLayout.searchActive = false;
        MapOverlayLayout.dragSuppressed = false;
        MapOverlayLayout.drawLocationMarker();
    }
}
