/*
 * Marks the current station as the selected point of interest. It clears tipView and any
 * locate-mode state, brings the station icon to the front, and places poiLabel above where the
 * icon sits on screen. After the map refresh and the location marker redraw, the label is moved to
 * the top of the child order again.
 */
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
      // The view is removed only if it is attached, then set to View.GONE (8).
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.tipView) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
         MapOverlayLayout.tipView.setVisibility(8);
      }

      // Leaving locate mode clears the flag, removes the location tip and puts the plain locate
      // image back on the button.
      if(MapOverlayLayout.locateSelected) {
         MapOverlayLayout.locateSelected = false;
         if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.locationTip) != -1) {
            MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
            MapOverlayLayout.overlayTileView.locationTip.setVisibility(8);
         }

         Bitmap locateBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.locate);
         MapOverlayLayout.locateButton.setImageBitmap(locateBitmap);
      }

      // Any exception from the removal is swallowed. locationTipHidden is set before it, so the
      // flag is true even if the removal fails.
      try {
         MapOverlayLayout.locationTipHidden = true;
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
      } catch (Exception ignored) {
      }

      // The icon's left and top are read before it is detached and re-added, so the label follows
      // where the icon currently sits.
      double markerLeft = MapOverlayLayout.overlayTileView.currentStation.getIcon().getLeft();
      double markerTop = MapOverlayLayout.overlayTileView.currentStation.getIcon().getTop();
      Bitmap poiBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.poi);
      MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.currentStation.getIcon());
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.poiLabel);
      }

      MapOverlayLayout.overlayTileView.poiLabel.fitText(MapOverlayLayout.overlayTileView.currentStation.getName());
      // x is the icon's left plus tileRadiusX tiles, scaled, minus an eighth of the poi bitmap
      // width and half the label width. With left 100, a 512-pixel offset, scale 1.0, a 32-pixel
      // bitmap and a 100-pixel label, x = 612 - 4 - 50 = 558. y puts the label's bottom one bitmap
      // height above the icon's top.
      AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.poiLabel.tipWidth, MapOverlayLayout.overlayTileView.poiLabel.tipHeight, (int)((markerLeft + TileMapView.tileRadiusX * TileMapView.tileSize) * TileMapView.scale) - poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayTileView.poiLabel.tipWidth / 2, (int)((TileMapView.tileRadiusY * TileMapView.tileSize + markerTop) * TileMapView.scale) - poiBitmap.getHeight() - MapOverlayLayout.overlayTileView.poiLabel.tipHeight);
      MapOverlayLayout.overlayTileView.poiLabel.setLayoutParams(lp);
      MapOverlayLayout.overlayTileView.poiLabel.setOnClickListener(new OpenPoiSelectListener(this));
      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.poiLabel);
      MapOverlayLayout.refreshMapView();
      if(AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1.0D && MapOverlayLayout.overlayTileView.locationMarker != null) {
         MapOverlayLayout.drawLocationMarker();
      }

      // Removing and re-adding the label makes it the last child, so it draws above views added by
      // the refresh or the marker redraw.
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.poiLabel) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.poiLabel);
         MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.poiLabel);
      }

   }
}
