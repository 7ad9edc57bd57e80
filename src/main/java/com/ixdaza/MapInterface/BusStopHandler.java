package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;
import com.ixdaza.g.StationInfo;

final class BusStopHandler extends Handler {
   public void handleMessage(Message paramMessage) {
      Bitmap busStopBitmap = BitmapFactory.decodeResource(mapIndex.context.getResources(), R.drawable.bus_stop);
      MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.currentPoi.getMarkerView());
      MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.currentPoi.getMarkerView());
      if (!MapOverlayLayout.overlayContainer.currentPoi.getName().equals("地图上的点")) {
         int[] centerPixel = TileMath.getPixelXY(mapIndex.mapCenter[0], mapIndex.mapCenter[1]);
         double poiX = MapOverlayLayout.overlayContainer.currentPoi.getX();
         double poiY = MapOverlayLayout.overlayContainer.currentPoi.getY();
         int offsetX;
         int offsetY;
         // offsets are scaled from zoom level 15 to the current zoom level
         if (mapIndex.zoomLevel > 15) {
            double factor = Math.pow(2.0D, mapIndex.zoomLevel - 15);
            offsetX = (int)((centerPixel[0] - poiX) * factor);
            offsetY = (int)((centerPixel[1] - poiY) * factor);
         } else {
            double factor = Math.pow(2.0D, 15 - mapIndex.zoomLevel);
            offsetX = (int)((centerPixel[0] - poiX) / factor);
            offsetY = (int)((centerPixel[1] - poiY) / factor);
         }
         double[] delta = TileMath.tileToLonLat(offsetX, offsetY, mapIndex.zoomLevel);
         mapIndex.mapCenter[0] -= delta[0];
         mapIndex.mapCenter[1] += delta[1];
         double[] centerInfo = TileMath.getTileInfo(mapIndex.mapCenter[0], mapIndex.mapCenter[1], mapIndex.zoomLevel);
         MapOverlayLayout.mapBounds = centerInfo;
         MapOverlayLayout.originX = (long)centerInfo[4];
         MapOverlayLayout.originY = (long)MapOverlayLayout.mapBounds[5];
         MapOverlayLayout.mapView.reloadTiles(true);
         int[] newCenterPixel = TileMath.getPixelXY(mapIndex.mapCenter[0], mapIndex.mapCenter[1]);
         StationInfo firstStop = (StationInfo)MapOverlayLayout.busStops.get(0);
         Bitmap startBitmap = BitmapFactory.decodeResource(mapIndex.context.getResources(), R.drawable.start);
         AbsoluteLayout.LayoutParams startParams = MapOverlayLayout.buildOverlayParams(firstStop.getX(), firstStop.getY(), startBitmap);
         firstStop.getMarkerView().setLayoutParams(startParams);
         StationInfo lastStop = (StationInfo)MapOverlayLayout.busStops.get(MapOverlayLayout.busStops.size() - 1);
         Bitmap endBitmap = BitmapFactory.decodeResource(mapIndex.context.getResources(), R.drawable.end);
         AbsoluteLayout.LayoutParams endParams = MapOverlayLayout.buildOverlayParams(lastStop.getX(), lastStop.getY(), endBitmap);
         lastStop.getMarkerView().setLayoutParams(endParams);
         for (int k = 1; k < MapOverlayLayout.busStops.size() - 1; k++) {
            StationInfo stop = (StationInfo)MapOverlayLayout.busStops.get(k);
            double stopX = stop.getX();
            double stopY = stop.getY();
            int stopOffsetX;
            int stopOffsetY;
            if (mapIndex.zoomLevel > 15) {
               double factor = Math.pow(2.0D, mapIndex.zoomLevel - 15);
               stopOffsetX = (int)((newCenterPixel[0] - stopX) * factor);
               stopOffsetY = (int)((newCenterPixel[1] - stopY) * factor);
            } else {
               double factor = Math.pow(2.0D, 15 - mapIndex.zoomLevel);
               stopOffsetX = (int)((newCenterPixel[0] - stopX) / factor);
               stopOffsetY = (int)((newCenterPixel[1] - stopY) / factor);
            }
            int centerX = TileMapView.tileRadiusX * TileMapView.tileSize + (int)(MapOverlayLayout.mapBounds[2] * TileMapView.tileSize);
            int centerY = TileMapView.tileRadiusY * TileMapView.tileSize + (int)(MapOverlayLayout.mapBounds[3] * TileMapView.tileSize);
            int width = busStopBitmap.getWidth();
            int height = busStopBitmap.getHeight();
            int left = (int)((centerX - stopOffsetX) * TileMapView.scale) - busStopBitmap.getWidth() / 2;
            int top = (int)((centerY - stopOffsetY) * TileMapView.scale) - busStopBitmap.getHeight() / 2;
            AbsoluteLayout.LayoutParams stopParams = new AbsoluteLayout.LayoutParams(width, height, left, top);
            stop.getMarkerView().setLayoutParams(stopParams);
         }
         double selectedX = MapOverlayLayout.overlayContainer.currentPoi.getX();
         double selectedY = MapOverlayLayout.overlayContainer.currentPoi.getY();
         int selectedOffsetX;
         int selectedOffsetY;
         if (mapIndex.zoomLevel > 15) {
            double factor = Math.pow(2.0D, mapIndex.zoomLevel - 15);
            selectedOffsetX = (int)((newCenterPixel[0] - selectedX) * factor);
            selectedOffsetY = (int)((newCenterPixel[1] - selectedY) * factor);
         } else {
            double factor = Math.pow(2.0D, 15 - mapIndex.zoomLevel);
            selectedOffsetX = (int)((newCenterPixel[0] - selectedX) / factor);
            selectedOffsetY = (int)((newCenterPixel[1] - selectedY) / factor);
         }
         int centerX = TileMapView.tileRadiusX * TileMapView.tileSize + (int)(MapOverlayLayout.mapBounds[2] * TileMapView.tileSize);
         int centerY = TileMapView.tileRadiusY * TileMapView.tileSize + (int)(MapOverlayLayout.mapBounds[3] * TileMapView.tileSize);
         int bubbleX = centerX - selectedOffsetX;
         int bubbleY = centerY - selectedOffsetY;
         if (MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.busStopBubble) != -1) {
            MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.busStopBubble);
         }
         MapOverlayLayout.overlayContainer.busStopBubble.setTitle(MapOverlayLayout.overlayContainer.currentPoi.getName());
         int bubbleWidth = MapOverlayLayout.overlayContainer.busStopBubble.width;
         int bubbleHeight = MapOverlayLayout.overlayContainer.busStopBubble.height;
         int bubbleLeft = (int)(bubbleX * TileMapView.scale) - busStopBitmap.getWidth() / 4 - MapOverlayLayout.overlayContainer.busStopBubble.width / 2;
         int bubbleTop = (int)(bubbleY * TileMapView.scale) - busStopBitmap.getHeight() / 2 - MapOverlayLayout.overlayContainer.busStopBubble.height;
         AbsoluteLayout.LayoutParams bubbleParams = new AbsoluteLayout.LayoutParams(bubbleWidth, bubbleHeight, bubbleLeft, bubbleTop);
         MapOverlayLayout.overlayContainer.busStopBubble.setLayoutParams(bubbleParams);
         MapOverlayLayout.overlayContainer.busStopBubble.setOnClickListener(new EmptyClickListener(this));
         MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.busStopBubble);
         if (MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.routeMarker) != -1) {
            MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.routeMarker);
         }
         MapOverlayLayout.dragSuppressed = true;
         return;
      }
   }
}
