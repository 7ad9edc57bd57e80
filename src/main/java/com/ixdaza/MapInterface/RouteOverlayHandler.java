/*
 * Centers the map on the current station and places every station of stationList as a poi-sized
 * pin at its tile position. The current station's icon switches to the poi image, and its name
 * bubble is placed above the grid center. For find actions the poi overlay is also updated, and
 * the location marker is redrawn when a location is known.
 */
package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;
import com.ixdaza.g.StationInfo;

import java.util.Iterator;

final class RouteOverlayHandler extends Handler {
   public void handleMessage(Message msg) {
      // The station's longitude and latitude are used directly as the new center, so the selected
      // station ends up at the grid center.
      mapIndex.centerCoords[0] = MapOverlayLayout.overlayTileView.currentStation.getLongitude();
      mapIndex.centerCoords[1] = MapOverlayLayout.overlayTileView.currentStation.getLatitude();
      double[] centerInfo = TileMath.getTileInfo(mapIndex.centerCoords[0], mapIndex.centerCoords[1], mapIndex.zoomLevel);
      MapOverlayLayout.mapBounds = centerInfo;
      MapOverlayLayout.originX = (long)centerInfo[4];
      MapOverlayLayout.originY = (long)MapOverlayLayout.mapBounds[5];
      // The grid is rebuilt before the loop because the tile offsets below read mapBounds for the
      // new center.
      MapOverlayLayout.mapView.initialize(true);
      // This is kept for the bubble: the selected station is the center, so its in-tile offset is
      // bounds[2] and bounds[3].
      double[] bounds = MapOverlayLayout.mapBounds;
      Bitmap poiBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.poi);
      Iterator iterator = MapOverlayLayout.stationList.iterator();

      while(iterator.hasNext()) {
         StationInfo stop = (StationInfo)iterator.next();
         double[] stopInfo = TileMath.getTileInfo(stop.getLongitude(), stop.getLatitude(), mapIndex.zoomLevel);
         // The grid column is tileRadiusX minus how many tiles the stop lies left of the center
         // tile. Center tile 100, stop tile 98 and tileRadiusX 2 give column 0. With fraction 0.5
         // and tileSize 256, the point is 128 pixels into that column.
         int tileX = TileMapView.tileRadiusX - ((int)MapOverlayLayout.mapBounds[0] - (int)stopInfo[0]);
         int tileY = TileMapView.tileRadiusY - ((int)MapOverlayLayout.mapBounds[1] - (int)stopInfo[1]);
         int offsetX = (int)(stopInfo[2] * TileMapView.tileSize);
         int offsetY = (int)(stopInfo[3] * TileMapView.tileSize);
         // The pin's bottom center sits on the point: left is shifted by half the bitmap width and
         // top by its full height.
         AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(poiBitmap.getWidth(), poiBitmap.getHeight(), (int)((tileX * TileMapView.tileSize + offsetX) * TileMapView.scale) - poiBitmap.getWidth() / 2, (int)((offsetY + tileY * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getHeight());
         stop.getIcon().setLayoutParams(params);
      }

      MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
      MapOverlayLayout.overlayTileView.currentStation.getIcon().setImageBitmap(poiBitmap);
      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
      int bubbleOffsetX = (int)(bounds[2] * TileMapView.tileSize);
      int bubbleOffsetY = (int)(bounds[3] * TileMapView.tileSize);
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.poiLabel);
      }

      MapOverlayLayout.overlayTileView.poiLabel.fitText(MapOverlayLayout.overlayTileView.currentStation.getName());
      AbsoluteLayout.LayoutParams bubbleParams = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.poiLabel.tipWidth, MapOverlayLayout.overlayTileView.poiLabel.tipHeight, (int)((bubbleOffsetX + TileMapView.tileRadiusX * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayTileView.poiLabel.tipWidth / 2, (int)((bubbleOffsetY + TileMapView.tileRadiusY * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getHeight() - MapOverlayLayout.overlayTileView.poiLabel.tipHeight);
      MapOverlayLayout.overlayTileView.poiLabel.setLayoutParams(bubbleParams);
      MapOverlayLayout.overlayTileView.poiLabel.setOnClickListener(new SelectPoiLaunchListener(this));
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.poiLabel);
      }

      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.poiLabel);
      // Only the find and finded actions refresh the poi overlay.
      if(AppState.startName.equals(AppConstants.findedAction) || AppState.startName.equals(AppConstants.findAction)) {
         mapIndex.updatePoiOverlay();
      }

      if(AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1.0D && MapOverlayLayout.overlayTileView.locationMarker != null) {
         MapOverlayLayout.drawLocationMarker();
      }

   }
}
