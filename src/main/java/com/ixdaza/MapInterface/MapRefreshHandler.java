/*
 * Rebuilds the map around MapOverlayLayout.currentCoords at the current zoom. It then redraws the
 * overlays chosen by the AppState action and source names. The location marker and tip are hidden
 * first, and the tile grid is set up again before any overlay is drawn.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;

final class MapRefreshHandler extends Handler {
   public void handleMessage(Message msg) {
      // The value 4 is View.INVISIBLE, so the marker and tip stay attached and keep their layout,
      // unlike overlayLayer, which is detached below.
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.locationMarker) != -1) {
         MapOverlayLayout.overlayTileView.locationMarker.setVisibility(4);
      }

      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
         MapOverlayLayout.overlayTileView.locationTip.setVisibility(4);
      }

      MapOverlayLayout.maxZoomToastShown = false;
      double[] locationInfo = TileMath.getTileInfo(MapOverlayLayout.currentCoords[0], MapOverlayLayout.currentCoords[1], mapIndex.zoomLevel);
      MapOverlayLayout.mapBounds = locationInfo;
      // The origin is the absolute pixel of the point: tile index times tileSize plus the in-tile
      // fraction times tileSize. Tile 3 with fraction 0.25 and tileSize 256 gives 768 + 64 = 832.
      MapOverlayLayout.originX = (int)(locationInfo[0] * TileMapView.tileSize + MapOverlayLayout.mapBounds[2] * TileMapView.tileSize);
      MapOverlayLayout.originY = (int)(MapOverlayLayout.mapBounds[1] * TileMapView.tileSize + MapOverlayLayout.mapBounds[3] * TileMapView.tileSize);
      MapOverlayLayout.mapView.initialize(true);
      MapOverlayLayout.drawSelectedMarker();
      if(AppState.startName.equals(AppConstants.viewLineAction) && MapOverlayLayout.stationList != null && MapOverlayLayout.busOverlay != null) {
         MapOverlayLayout.drawBusRoute();
      }

      if(AppState.startName.equals(AppConstants.locateAction) || AppState.hasLocation) {
         if(MapOverlayLayout.overlayTileView.locationMarker != null) {
            MapOverlayLayout.drawLocationMarker();
         }
      }

      // At most one branch runs. Taken together, they draw route markers whenever stationList
      // exists and startAddress is SelectPoiActivity or FavoriteActivity.
      if(AppState.startName.equals(AppConstants.searchAction) && MapOverlayLayout.stationList != null && AppState.startAddress.equals("SelectPoiActivity")) {
         MapOverlayLayout.drawRouteMarkers();
      } else if(AppState.pathName.equals("FindActivity") && MapOverlayLayout.stationList != null && AppState.startAddress.equals("SelectPoiActivity")) {
         MapOverlayLayout.drawRouteMarkers();
      } else if(AppState.startAddress.equals("FavoriteActivity") && MapOverlayLayout.stationList != null) {
         MapOverlayLayout.drawRouteMarkers();
      } else if(AppState.startAddress.equals("SelectPoiActivity") && MapOverlayLayout.stationList != null) {
         MapOverlayLayout.drawRouteMarkers();
      }

      if(AppState.pathName.equals("DoubleClick") && MapOverlayLayout.overlayTileView.locationMarker != null) {
         MapOverlayLayout.drawLocationMarker();
      }

      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.overlayLayer) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.overlayLayer);
      }

      // drawLocationMarker can run more than once in one refresh. This last call needs a known
      // location, a second coordinate above 1.0 and a marker view.
      if(AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1.0D && MapOverlayLayout.overlayTileView.locationMarker != null) {
         MapOverlayLayout.drawLocationMarker();
      }

   }
}
