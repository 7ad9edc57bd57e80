package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.ixdaza.helper.AppState;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.mapview.TileMapView;

final class LocationMarkerHandler extends Handler {
   public void handleMessage(Message msg) {
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.altTileSource) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.altTileSource);
         MapOverlayLayout.overlayTileView.altTileSource.setVisibility(View.GONE);
      }

      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.tipView) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.tipView);
         MapOverlayLayout.tipView.setVisibility(View.GONE);
      }

      Bitmap poiBitmap = BitmapFactory.decodeResource(mapIndex.instance.getResources(), R.drawable.poi);
      MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationOverlay.getIcon());
      if(MapOverlayLayout.overlayTileView.indexOfChild(MapOverlayLayout.overlayTileView.primaryLayer) != -1) {
         MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.primaryLayer);
      }

      MapOverlayLayout.overlayTileView.primaryLayer.fitText(MapOverlayLayout.overlayTileView.locationOverlay.getName());
      AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.primaryLayer.tipWidth, MapOverlayLayout.overlayTileView.primaryLayer.tipHeight, (int)(TileMapView.tileRadiusX * TileMapView.tileSize * TileMapView.scale) - poiBitmap.getWidth() / 8 - MapOverlayLayout.overlayTileView.primaryLayer.tipWidth / 2, (int)(TileMapView.tileRadiusY * TileMapView.tileSize * TileMapView.scale) - poiBitmap.getHeight() - MapOverlayLayout.overlayTileView.primaryLayer.tipHeight);
      MapOverlayLayout.overlayTileView.primaryLayer.setLayoutParams(lp);
      MapOverlayLayout.overlayTileView.primaryLayer.setOnClickListener(new PoiSelectClickListener(this));
      MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.primaryLayer);
      MapOverlayLayout.refreshMapView();
      if(AppState.hasLocation && MapOverlayLayout.currentCoords[1] > 1.0D && MapOverlayLayout.overlayTileView.mapImage != null) {
         MapOverlayLayout.drawLocationMarker();
      }

   }
}
