/*
 * Rebuilds the route view around AppState.routeStart on the handler's thread: it recenters the
 * map, recomputes the shared tile bounds and origin, reinitializes the map view and clears the
 * overlay. It then adds a route drawing layer the size of the view, start and end markers, and
 * bus-stop icons for only the first and last intermediate entries of MapOverlayLayout.stationList,
 * with a label above the first. Positions 0 and size-1 of stationList are treated as start and
 * end, so the list must hold the whole route before this runs.
 */
package com.ixdaza.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;
import com.ixdaza.h.RouteOverlayView;

final class RouteLoadHandler extends Handler {
	
	@Override
	public final void handleMessage (Message msg) {	
		try {			
			//更新当前位置为起点
			mapIndex.centerCoords[0] = AppState.routeStart.getLongitude();
			mapIndex.centerCoords[1] = AppState.routeStart.getLatitude();
			
			// Bounds are recomputed from the new center before initialize, so all later marker
			// math uses this center; indices 4 and 5 supply the origin.
			MapOverlayLayout.mapBounds = TileMath.getTileInfo(mapIndex.centerCoords[0], mapIndex.centerCoords[1], mapIndex.zoomLevel);
			MapOverlayLayout.originX = (long) MapOverlayLayout.mapBounds[4];
			MapOverlayLayout.originY = (long) MapOverlayLayout.mapBounds[5];
			
			MapOverlayLayout.mapView.initialize(true);
			
	    	//清空车站图标
			MapOverlayLayout.overlayTileView.removeAllViews();
			//新建公汽浮动层
			MapOverlayLayout.busOverlay = new RouteOverlayView(MapOverlayLayout.context); 
			// The route layer is added first, so markers and stops added after it are drawn above
			// it.
			AbsoluteLayout.LayoutParams routeParams = new AbsoluteLayout.LayoutParams(TileMapView.viewWidth, TileMapView.viewHeight, 0, 0);
			MapOverlayLayout.busOverlay.setLayoutParams(routeParams);
			MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.busOverlay);
			
			//增加起点车站图标
			StationInfo stationItem = AppState.routeStart;
			Bitmap markerIcon = BitmapFactory.decodeResource(MapOverlayLayout.context.getResources(), R.drawable.start);
			// The start marker gets index 0, matching the first position in stationList.
			IndexedImageView markerView = MapOverlayLayout.createMarkerView(stationItem.getLongitude(), 
													  stationItem.getLatitude(), 
											          0,
											          markerIcon);
			stationItem.setIcon(markerView);
			MapOverlayLayout.overlayTileView.addView(markerView);
			
			//增加终点车站图标
			stationItem = AppState.routeEnd;
			markerIcon = BitmapFactory.decodeResource(MapOverlayLayout.context.getResources(), R.drawable.end);
			// The end marker index is the last position in stationList; an empty list gives -1.
			markerView = MapOverlayLayout.createMarkerView(stationItem.getLongitude(), 
					      stationItem.getLatitude(), 
			              MapOverlayLayout.stationList.size() -1,
			              markerIcon);
			stationItem.setIcon(markerView);
			MapOverlayLayout.overlayTileView.addView(markerView);
			
			//记录来路标志
			AppState.startAddress = AppConstants.viewLineSelectedAction;
			
			/**
			 * 在图上增加公汽站位置点。
			 */
			int calPX = 0;
			int calPY = 0;
			int[] centerPixel = TileMath.getPixelXY(mapIndex.centerCoords[0], mapIndex.centerCoords[1]);
			double[] centerTileInfo = TileMath.getTileInfo(mapIndex.centerCoords[0], mapIndex.centerCoords[1], 
					mapIndex.zoomLevel);
			
			// Start and end are skipped and only i 1 and size-2 are drawn: five entries show stops
			// 1 and 3, three entries show only stop 1, and fewer than three show none.
			for(int i = 1; i < MapOverlayLayout.stationList.size()-1; i++) {
				if(i == 1 || i == MapOverlayLayout.stationList.size()-2) {
					StationInfo stationInfo = (StationInfo)MapOverlayLayout.stationList.get(i);
					double longitude = stationInfo.getLongitude();
					double latitude = stationInfo.getLatitude();
					
					// The offset from the center is scaled by zoom relative to 15: zoom 17 with a
					// difference of 100 gives 400, zoom 13 gives 25; the int cast truncates toward
					// zero.
					if(mapIndex.zoomLevel > 15){
						double realDistanceX = (centerPixel[0] - longitude) * Math.pow(2, (mapIndex.zoomLevel-15));
						double realDistanceY = (centerPixel[1] - latitude) * Math.pow(2, (mapIndex.zoomLevel-15));
						calPX = (int) realDistanceX;
						calPY = (int) realDistanceY;
					}
					else{
						double realDistanceX = (centerPixel[0] - longitude) / Math.pow(2, (15-mapIndex.zoomLevel));
						double realDistanceY = (centerPixel[1] - latitude) / Math.pow(2, (15-mapIndex.zoomLevel));
						calPX = (int) realDistanceX;
						calPY = (int) realDistanceY;
					}
					int relativeWPosX = TileMapView.tileRadiusX * TileMapView.tileSize +(int)(centerTileInfo[2] * TileMapView.tileSize);   //relativeWPosX为中心点距tile0,0左上角的横坐标距离
					int relativeWPosY = TileMapView.tileRadiusY * TileMapView.tileSize +(int)(centerTileInfo[3] * TileMapView.tileSize);

					// calPX和calPY是当前图标的点的坐标（相对于tile0,0的左上角）
					calPX = relativeWPosX - calPX;
					calPY = relativeWPosY - calPY;
					
					IndexedImageView stopView = new IndexedImageView(MapOverlayLayout.context, i);	//车站对象
					Bitmap stationIcon = BitmapFactory.decodeResource(MapOverlayLayout.context.getResources(), R.drawable.bus_stop); 
					stopView.setImageBitmap(stationIcon);
					// Stop icons are centered on the point in both directions.
					AbsoluteLayout.LayoutParams stopViewParams = new AbsoluteLayout.LayoutParams(stationIcon.getWidth(), 
							stationIcon.getHeight(), 
							(int)(calPX * TileMapView.scale) - (stationIcon.getWidth()/2),
							(int)(calPY * TileMapView.scale) - (stationIcon.getHeight()/2));
					stopView.setLayoutParams(stopViewParams);
					MapOverlayLayout.overlayTileView.addView(stopView);
					stopView.setOnClickListener(new RouteItemClickListener(this));

					stationInfo.setIcon(stopView);
					// Only the first intermediate stop becomes current, and its label is fitted to
					// the text and placed above the icon, shifted left by a quarter icon width
					// plus half the label width.
					if(i == 1) {
						MapOverlayLayout.overlayTileView.currentStation = stationInfo;
				        MapOverlayLayout.overlayTileView.stopLabel.fitText(MapOverlayLayout.overlayTileView.currentStation.getLabel());
				        AbsoluteLayout.LayoutParams labelParams = new AbsoluteLayout.LayoutParams(MapOverlayLayout.overlayTileView.stopLabel.tipWidth,
				        						  MapOverlayLayout.overlayTileView.stopLabel.tipHeight,
										          (int)(calPX * TileMapView.scale) - (stationIcon.getWidth()/4) - (MapOverlayLayout.overlayTileView.stopLabel.tipWidth/2),
										          (int)(calPY * TileMapView.scale) - (stationIcon.getHeight()/2) - MapOverlayLayout.overlayTileView.stopLabel.tipHeight);
				        MapOverlayLayout.overlayTileView.stopLabel.setLayoutParams(labelParams);
				        MapOverlayLayout.overlayTileView.addView(MapOverlayLayout.overlayTileView.stopLabel);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, and views added before it stay in overlayTileView.
			e.printStackTrace();
		}
	}
}
