/*
 * Recenters the map on the selected station of a bus line and lays out the stop icons and the name
 * bubble again around the new center. Station coordinates are compared with getPixelXY output and
 * scaled by powers of two from zoom 15, then turned into a longitude/latitude shift. The tile grid
 * is rebuilt before any icon is placed. Reads and changes shared static state in mapIndex and
 * MapOverlayLayout, and needs stationList to hold at least one station.
 */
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
   public void handleMessage(Message msg) {
      Bitmap busStopBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.bus_stop);
      // Removing before adding keeps the icon from being added while it still has a parent, and
      // makes it the last, topmost child.
      MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
      // For the name "地图上的点" only the icon is re-added, and the map, the other icons and the
      // bubble stay as they are.
      if (!MapOverlayLayout.overlayTileView.currentStation.getName().equals("地图上的点")) {
         int[] centerPixel = TileMath.getPixelXY(mapIndex.centerCoords[0], mapIndex.centerCoords[1]);
         double poiX = MapOverlayLayout.overlayTileView.currentStation.getLongitude();
         double poiY = MapOverlayLayout.overlayTileView.currentStation.getLatitude();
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
         // The pixel offset is converted to a longitude/latitude delta at the current zoom, and
         // the delta is applied with opposite signs on the two axes to move the center.
         double[] delta = TileMath.tileToLonLat(offsetX, offsetY, mapIndex.zoomLevel);
         mapIndex.centerCoords[0] -= delta[0];
         mapIndex.centerCoords[1] += delta[1];
         // The grid must be rebuilt here, before any icon is laid out, because every position
         // below reads mapBounds for the new center.
         double[] centerInfo = TileMath.getTileInfo(mapIndex.centerCoords[0], mapIndex.centerCoords[1], mapIndex.zoomLevel);
         MapOverlayLayout.mapBounds = centerInfo;
         MapOverlayLayout.originX = (long)centerInfo[4];
         MapOverlayLayout.originY = (long)MapOverlayLayout.mapBounds[5];
         MapOverlayLayout.mapView.initialize(true);
         int[] newCenterPixel = TileMath.getPixelXY(mapIndex.centerCoords[0], mapIndex.centerCoords[1]);
         // The first station gets the start layout and the last one gets the end layout. With a
         // single station both target the same icon, and the end layout wins.
         StationInfo firstStop = (StationInfo)MapOverlayLayout.stationList.get(0);
         Bitmap startBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.start);
         AbsoluteLayout.LayoutParams startParams = MapOverlayLayout.buildOverlayParams(firstStop.getLongitude(), firstStop.getLatitude(), startBitmap);
         firstStop.getIcon().setLayoutParams(startParams);
         StationInfo lastStop = (StationInfo)MapOverlayLayout.stationList.get(MapOverlayLayout.stationList.size() - 1);
         Bitmap endBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.end);
         AbsoluteLayout.LayoutParams endParams = MapOverlayLayout.buildOverlayParams(lastStop.getLongitude(), lastStop.getLatitude(), endBitmap);
         lastStop.getIcon().setLayoutParams(endParams);
         // Only the stops between the first and the last are placed here, each one centered on its
         // point using the bus stop bitmap's size.
         for (int k = 1; k < MapOverlayLayout.stationList.size() - 1; k++) {
            StationInfo stop = (StationInfo)MapOverlayLayout.stationList.get(k);
            double stopX = stop.getLongitude();
            double stopY = stop.getLatitude();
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
            // This is the pixel position of the map center within the tile grid: tileRadiusX whole
            // tiles plus the center's fraction of a tile. With tileRadiusX 2, tileSize 256 and
            // mapBounds[2] 0.5 it is 512 + 128 = 640. An offset of 40 at scale 1.0 then gives 600,
            // and subtracting half of a 20-pixel bitmap gives left 590.
            int centerX = TileMapView.tileRadiusX * TileMapView.tileSize + (int)(MapOverlayLayout.mapBounds[2] * TileMapView.tileSize);
            int centerY = TileMapView.tileRadiusY * TileMapView.tileSize + (int)(MapOverlayLayout.mapBounds[3] * TileMapView.tileSize);
            int width = busStopBitmap.getWidth();
            int height = busStopBitmap.getHeight();
            int left = (int)((centerX - stopOffsetX) * TileMapView.scale) - busStopBitmap.getWidth() / 2;
            int top = (int)((centerY - stopOffsetY) * TileMapView.scale) - busStopBitmap.getHeight() / 2;
            AbsoluteLayout.LayoutParams stopParams = new AbsoluteLayout.LayoutParams(width, height, left, top);
            stop.getIcon().setLayoutParams(stopParams);
         }
         double selectedX = MapOverlayLayout.overlayTileView.currentStation.getLongitude();
         double selectedY = MapOverlayLayout.overlayTileView.currentStation.getLatitude();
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
         // The label is detached first so the addView below never adds it twice.
         if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.stopLabel) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.stopLabel);
         }
         MapOverlayLayout.overlayTileView.stopLabel.fitText(MapOverlayLayout.overlayTileView.currentStation.getName());
         // The size is read only after fitText has run with the station name.
         int bubbleWidth = MapOverlayLayout.overlayTileView.stopLabel.tipWidth;
         int bubbleHeight = MapOverlayLayout.overlayTileView.stopLabel.tipHeight;
         // The bubble is centered on the point shifted left by a quarter of the bitmap width. Its
         // bottom sits half a bitmap height above the point, which is the top edge of a stop icon
         // centered there.
         int bubbleLeft = (int)(bubbleX * TileMapView.scale) - busStopBitmap.getWidth() / 4 - MapOverlayLayout.overlayTileView.stopLabel.tipWidth / 2;
         int bubbleTop = (int)(bubbleY * TileMapView.scale) - busStopBitmap.getHeight() / 2 - MapOverlayLayout.overlayTileView.stopLabel.tipHeight;
         AbsoluteLayout.LayoutParams bubbleParams = new AbsoluteLayout.LayoutParams(bubbleWidth, bubbleHeight, bubbleLeft, bubbleTop);
         MapOverlayLayout.overlayTileView.stopLabel.setLayoutParams(bubbleParams);
         MapOverlayLayout.overlayTileView.stopLabel.setOnClickListener(new EmptyClickListener(this));
         MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.stopLabel);
         // The location tip is removed, and locationTipHidden is set even if the tip was not
         // attached.
         if (MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
         }
         MapOverlayLayout.locationTipHidden = true;
         return;
      }
   }
}
