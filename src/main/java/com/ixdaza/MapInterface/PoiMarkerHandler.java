package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;

final class PoiMarkerHandler extends Handler {
   public void handleMessage(Message msg) {
      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.pointerMarker) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.pointerMarker);
         MapOverlayLayout.pointerMarker.setVisibility(8);
      }

      if(MapOverlayLayout.locateSelected) {
         MapOverlayLayout.locateSelected = false;
         if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.routeMarker) != -1) {
            MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.routeMarker);
            MapOverlayLayout.overlayContainer.routeMarker.setVisibility(8);
         }

         Bitmap locateBitmap = BitmapFactory.decodeResource(mapIndex.context.getResources(), R.drawable.locate);
         MapOverlayLayout.locateButton.setImageBitmap(locateBitmap);
      }

      try {
         MapOverlayLayout.dragSuppressed = true;
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.routeMarker);
      } catch (Exception ignored) {
      }

      double markerLeft = MapOverlayLayout.overlayContainer.currentPoi.getMarkerView().getLeft();
      double markerTop = MapOverlayLayout.overlayContainer.currentPoi.getMarkerView().getTop();
      Bitmap poiBitmap = BitmapFactory.decodeResource(mapIndex.context.getResources(), R.drawable.poi);
      MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.currentPoi.getMarkerView());
      MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.currentPoi.getMarkerView());
      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.poiBubble) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.poiBubble);
      }

      MapOverlayLayout.overlayContainer.poiBubble.setTitle(MapOverlayLayout.overlayContainer.currentPoi.getName());
      AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayContainer.poiBubble.width, MapOverlayLayout.overlayContainer.poiBubble.height, (int)((markerLeft + TileMapView.tileRadiusX * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayContainer.poiBubble.width / 2, (int)((TileMapView.tileRadiusY * TileMapView.tileSize + markerTop) * TileMapView.scale) - poiBitmap.getHeight() - MapOverlayLayout.overlayContainer.poiBubble.height);
      MapOverlayLayout.overlayContainer.poiBubble.setLayoutParams(lp);
      MapOverlayLayout.overlayContainer.poiBubble.setOnClickListener(new OpenPoiSelectListener(this));
      MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.poiBubble);
      MapOverlayLayout.refreshMapView();
      if(AppState.hasLocation && MapOverlayLayout.locationCoords[1] > 1.0D && MapOverlayLayout.overlayContainer.routeLines != null) {
         MapOverlayLayout.drawLocationMarker();
      }

      if(MapOverlayLayout.overlayContainer.indexOfChild(MapOverlayLayout.overlayContainer.poiBubble) != -1) {
         MapOverlayLayout.overlayContainer.removeView(MapOverlayLayout.overlayContainer.poiBubble);
         MapOverlayLayout.overlayContainer.addView(MapOverlayLayout.overlayContainer.poiBubble);
      }

   }
}
