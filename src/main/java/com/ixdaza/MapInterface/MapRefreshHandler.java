package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.ActionNames;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;

final class MapRefreshHandler extends Handler {
   public void handleMessage(Message msg) {
      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.busMarker) != -1) {
         MapOverlayLayout.overlayContainer.busMarker.setVisibility(4);
      }

      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.routeMarker) != -1) {
         MapOverlayLayout.overlayContainer.routeMarker.setVisibility(4);
      }

      MapOverlayLayout.maxZoomToastShown = false;
      double[] locationInfo = TileMath.getTileInfo(MapOverlayLayout.locationCoords[0], MapOverlayLayout.locationCoords[1], mapIndex.zoomLevel);
      MapOverlayLayout.mapBounds = locationInfo;
      MapOverlayLayout.originX = (int)(locationInfo[0] * TileMapView.tileSize + MapOverlayLayout.mapBounds[2] * TileMapView.tileSize);
      MapOverlayLayout.originY = (int)(MapOverlayLayout.mapBounds[1] * TileMapView.tileSize + MapOverlayLayout.mapBounds[3] * TileMapView.tileSize);
      MapOverlayLayout.mapView.reloadTiles(true);
      MapOverlayLayout.drawSelectedMarker();
      if(AppState.startName.equals(ActionNames.VIEW_LINE) && MapOverlayLayout.busStops != null && MapOverlayLayout.busOverlay != null) {
         MapOverlayLayout.drawBusRoute();
      }

      if(AppState.startName.equals(ActionNames.LOCATE) || AppState.hasLocation) {
         if(MapOverlayLayout.overlayContainer.routeLines != null) {
            MapOverlayLayout.drawLocationMarker();
         }
      }

      if(AppState.startName.equals(ActionNames.SEARCH) && MapOverlayLayout.busStops != null && AppState.startAddress.equals("SelectPoiActivity")) {
         MapOverlayLayout.drawRouteMarkers();
      } else if(AppState.pathName.equals("FindActivity") && MapOverlayLayout.busStops != null && AppState.startAddress.equals("SelectPoiActivity")) {
         MapOverlayLayout.drawRouteMarkers();
      } else if(AppState.startAddress.equals("FavoriteActivity") && MapOverlayLayout.busStops != null) {
         MapOverlayLayout.drawRouteMarkers();
      } else if(AppState.startAddress.equals("SelectPoiActivity") && MapOverlayLayout.busStops != null) {
         MapOverlayLayout.drawRouteMarkers();
      }

      if(AppState.pathName.equals("DoubleClick") && MapOverlayLayout.overlayContainer.routeLines != null) {
         MapOverlayLayout.drawLocationMarker();
      }

      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.selectedBubble) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.selectedBubble);
      }

      if(AppState.hasLocation && MapOverlayLayout.locationCoords[1] > 1.0D && MapOverlayLayout.overlayContainer.routeLines != null) {
         MapOverlayLayout.drawLocationMarker();
      }

   }
}
