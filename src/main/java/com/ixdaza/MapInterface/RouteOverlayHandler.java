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
      mapIndex.centerCoords[0] = MapOverlayLayout.overlayTileView.locationOverlay.getLongitude();
      mapIndex.centerCoords[1] = MapOverlayLayout.overlayTileView.locationOverlay.getLatitude();
      double[] centerInfo = TileMath.getTileInfo(mapIndex.centerCoords[0], mapIndex.centerCoords[1], mapIndex.zoomLevel);
      MapOverlayLayout.mapBounds = centerInfo;
      MapOverlayLayout.originX = (long)centerInfo[4];
      MapOverlayLayout.originY = (long)MapOverlayLayout.mapBounds[5];
      MapOverlayLayout.mapView.initialize(true);
      double[] bounds = MapOverlayLayout.mapBounds;
      Bitmap poiBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.poi);
      Iterator iterator = MapOverlayLayout.stationList.iterator();

      while(iterator.hasNext()) {
         StationInfo stop = (StationInfo)iterator.next();
         double[] stopInfo = TileMath.getTileInfo(stop.getLongitude(), stop.getLatitude(), mapIndex.zoomLevel);
         int tileX = TileMapView.tileRadiusX - ((int)MapOverlayLayout.mapBounds[0] - (int)stopInfo[0]);
         int tileY = TileMapView.tileRadiusY - ((int)MapOverlayLayout.mapBounds[1] - (int)stopInfo[1]);
         int offsetX = (int)(stopInfo[2] * TileMapView.tileSize);
         int offsetY = (int)(stopInfo[3] * TileMapView.tileSize);
         AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(poiBitmap.getWidth(), poiBitmap.getHeight(), (int)((tileX * TileMapView.tileSize + offsetX) * TileMapView.scale) - poiBitmap.getWidth() / 2, (int)((offsetY + tileY * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getHeight());
         stop.getIcon().setLayoutParams(params);
      }

      MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationOverlay.getIcon());
      MapOverlayLayout.overlayTileView.locationOverlay.getIcon().setImageBitmap(poiBitmap);
      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.locationOverlay.getIcon());
      int bubbleOffsetX = (int)(bounds[2] * TileMapView.tileSize);
      int bubbleOffsetY = (int)(bounds[3] * TileMapView.tileSize);
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.primaryLayer) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.primaryLayer);
      }

      MapOverlayLayout.overlayTileView.primaryLayer.fitText(MapOverlayLayout.overlayTileView.locationOverlay.getName());
      AbsoluteLayout.LayoutParams bubbleParams = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.primaryLayer.tipWidth, MapOverlayLayout.overlayTileView.primaryLayer.tipHeight, (int)((bubbleOffsetX + TileMapView.tileRadiusX * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayTileView.primaryLayer.tipWidth / 2, (int)((bubbleOffsetY + TileMapView.tileRadiusY * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getHeight() - MapOverlayLayout.overlayTileView.primaryLayer.tipHeight);
      MapOverlayLayout.overlayTileView.primaryLayer.setLayoutParams(bubbleParams);
      MapOverlayLayout.overlayTileView.primaryLayer.setOnClickListener(new SelectPoiLaunchListener(this));
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.primaryLayer) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.primaryLayer);
      }

      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.primaryLayer);
      if(AppState.startName.equals(AppConstants.findedAction) || AppState.startName.equals(AppConstants.findAction)) {
         mapIndex.updatePoiOverlay();
      }

      if(AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1.0D && MapOverlayLayout.overlayTileView.mapImage != null) {
         MapOverlayLayout.drawLocationMarker();
      }

   }
}
