/*
 * Starts POI selection from the user's own position. It gives the overlay's current station and
 * the route end the location-tip bubble, moves the station to AppState.myLocation, and opens
 * SelectPoiActivity2 from the map context.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.helper.AppState;

final class SelectPoiClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // fromLocal is a static flag, set before the activity starts.
        SelectPoiActivity2.fromLocal = 1;
        MapOverlayLayout.overlayTileView.currentStation.setBubble(MapOverlayLayout.overlayTileView.locationTip);
        MapOverlayLayout.overlayTileView.currentStation.setLatitude(AppState.myLocation.getLatitude());
        MapOverlayLayout.overlayTileView.currentStation.setLongitude(AppState.myLocation.getLongitude());
        AppState.routeEnd.setBubble(MapOverlayLayout.overlayTileView.locationTip);
        Intent intent = new Intent(MapOverlayLayout.context, SelectPoiActivity2.class);
        MapOverlayLayout.context.startActivity(intent);
    }
}
