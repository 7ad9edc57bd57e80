package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;

final class LocationMarkerHandler extends Handler {
   public void handleMessage(Message msg) {
      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.routeMarker) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.routeMarker);
         MapOverlayLayout.overlayContainer.routeMarker.setVisibility(8);
      }

      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.pointerMarker) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.pointerMarker);
         MapOverlayLayout.pointerMarker.setVisibility(8);
      }

      Bitmap poiBitmap = BitmapFactory.decodeResource(mapIndex.context.getResources(), R.drawable.poi);
      MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.currentPoi.getMarkerView());
      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.poiBubble) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.poiBubble);
      }

      MapOverlayLayout.overlayContainer.poiBubble.setTitle(MapOverlayLayout.overlayContainer.currentPoi.getName());
      AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayContainer.poiBubble.width, MapOverlayLayout.overlayContainer.poiBubble.height, (int)(TileMapView.tileRadiusX * TileMapView.tileSize * TileMapView.scale) - poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayContainer.poiBubble.width / 2, (int)(TileMapView.tileRadiusY * TileMapView.tileSize * TileMapView.scale) - poiBitmap.getHeight() - MapOverlayLayout.overlayContainer.poiBubble.height);
      MapOverlayLayout.overlayContainer.poiBubble.setLayoutParams(lp);
      MapOverlayLayout.overlayContainer.poiBubble.setOnClickListener(new PoiSelectClickListener(this));
      MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.poiBubble);
      MapOverlayLayout.refreshMapView();
      if(AppState.hasLocation && MapOverlayLayout.locationCoords[1] > 1.0D && MapOverlayLayout.overlayContainer.routeLines != null) {
         MapOverlayLayout.drawLocationMarker();
      }

   }
}
