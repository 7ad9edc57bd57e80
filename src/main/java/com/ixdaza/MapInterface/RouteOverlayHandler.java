package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.ActionNames;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;
import com.ixdaza.g.StationInfo;

import java.util.Iterator;

final class RouteOverlayHandler extends Handler {
   public void handleMessage(Message msg) {
      mapIndex.mapCenter[0] = MapOverlayLayout.overlayContainer.currentPoi.getX();
      mapIndex.mapCenter[1] = MapOverlayLayout.overlayContainer.currentPoi.getY();
      double[] centerInfo = TileMath.getTileInfo(mapIndex.mapCenter[0], mapIndex.mapCenter[1], mapIndex.zoomLevel);
      MapOverlayLayout.mapBounds = centerInfo;
      MapOverlayLayout.originX = (long)centerInfo[4];
      MapOverlayLayout.originY = (long)MapOverlayLayout.mapBounds[5];
      MapOverlayLayout.mapView.reloadTiles(true);
      double[] bounds = MapOverlayLayout.mapBounds;
      Bitmap poiBitmap = BitmapFactory.decodeResource(mapIndex.context.getResources(), R.drawable.poi);
      Iterator iterator = MapOverlayLayout.busStops.iterator();

      while(iterator.hasNext()) {
         StationInfo stop = (StationInfo)iterator.next();
         double[] stopInfo = TileMath.getTileInfo(stop.getX(), stop.getY(), mapIndex.zoomLevel);
         int tileX = TileMapView.tileRadiusX - ((int)MapOverlayLayout.mapBounds[0] - (int)stopInfo[0]);
         int tileY = TileMapView.tileRadiusY - ((int)MapOverlayLayout.mapBounds[1] - (int)stopInfo[1]);
         int offsetX = (int)(stopInfo[2] * TileMapView.tileSize);
         int offsetY = (int)(stopInfo[3] * TileMapView.tileSize);
         AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(poiBitmap.getWidth(), poiBitmap.getHeight(), (int)((tileX * TileMapView.tileSize + offsetX) * TileMapView.scale) - poiBitmap.getWidth() / 2, (int)((offsetY + tileY * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getHeight());
         stop.getMarkerView().setLayoutParams(params);
      }

      MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.currentPoi.getMarkerView());
      MapOverlayLayout.overlayContainer.currentPoi.getMarkerView().setImageBitmap(poiBitmap);
      MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.currentPoi.getMarkerView());
      int bubbleOffsetX = (int)(bounds[2] * TileMapView.tileSize);
      int bubbleOffsetY = (int)(bounds[3] * TileMapView.tileSize);
      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.poiBubble) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.poiBubble);
      }

      MapOverlayLayout.overlayContainer.poiBubble.setTitle(MapOverlayLayout.overlayContainer.currentPoi.getName());
      AbsoluteLayout.LayoutParams bubbleParams = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayContainer.poiBubble.width, MapOverlayLayout.overlayContainer.poiBubble.height, (int)((bubbleOffsetX + TileMapView.tileRadiusX * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayContainer.poiBubble.width / 2, (int)((bubbleOffsetY + TileMapView.tileRadiusY * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getHeight() - MapOverlayLayout.overlayContainer.poiBubble.height);
      MapOverlayLayout.overlayContainer.poiBubble.setLayoutParams(bubbleParams);
      MapOverlayLayout.overlayContainer.poiBubble.setOnClickListener(new SelectPoiLaunchListener(this));
      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.poiBubble) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.poiBubble);
      }

      MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.poiBubble);
      if(AppState.startName.equals(ActionNames.FIND_RESULT) || AppState.startName.equals(ActionNames.FIND)) {
         mapIndex.showFindResult();
      }

      if(AppState.hasLocation && MapOverlayLayout.locationCoords[1] > 1.0D && MapOverlayLayout.overlayContainer.routeLines != null) {
         MapOverlayLayout.drawLocationMarker();
      }

   }
}
