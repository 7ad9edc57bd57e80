package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.helper.MapState;

final class SelectPoiClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        SelectPoiActivity2.fromLocal = 1;
        MapOverlayLayout.tileMapView.locationOverlay.setLatitude(MapOverlayLayout.pointCoord);
        MapOverlayLayout.tileMapView.locationOverlay.setLatitude(MapState.busLines.getLatitude());
        MapOverlayLayout.tileMapView.locationOverlay.setLongitude(MapState.busLines.getLongitude());
        MapState.lineCache.setLatitude(MapOverlayLayout.pointCoord);
        Intent intent = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
        MapOverlayLayout.context.startActivity(intent);
    }
}
