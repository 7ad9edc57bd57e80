/*
 * Parses a search reply string on the handler's thread and turns each result record into a
 * StationInfo with a positioned marker view, storing them in MapOverlayLayout's shared static
 * state. A reply starting with "$", a first field other than "0", or any parse failure ends in the
 * no-result toast. Records are linked in a ring of previous and next tip texts, and the first one
 * becomes the selected station and the map center. When the search came from the search action,
 * the markers are redrawn, the route overlay handler runs and NewSearchActivity is finished.
 */
package com.ixdaza.mapview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.ixdaza.MapInterface.NewSearchActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;

import java.util.ArrayList;

final class PoiSearchHandler extends Handler {
	
	/**
	 * 请求周边资源信息返回数据处理
	 */
	@Override
	public final void handleMessage (Message msg){
    	// msg.obj must be a String; a null obj makes startsWith throw, which lands in the catch
    	// below and shows the no-result toast.
    	String responseMessage = (String)msg.obj;
    	try{
    		if(responseMessage.startsWith("$")){
				AppState.walkingMode = true;
				AppState.isSearchOpen = false;
				// The search background is added only when it is not already a child, so repeated
				// empty replies do not add it twice.
				if(mapIndex.mapView.indexOfChild(mapIndex.mapView.searchBackground) == -1){
					mapIndex.mapView.addView(mapIndex.mapView.searchBackground);
				}
				Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), Toast.LENGTH_LONG).show();
			} else {
				// Everything from "#$" on is dropped before splitting, so that trailer never
				// becomes an extra record.
				if(responseMessage.indexOf("#$")!=-1){
					responseMessage=responseMessage.substring(0,responseMessage.indexOf("#$"));
				}
				// The shared list and overlay are replaced before parsing; if a later record
				// fails, the list keeps the records parsed up to that point.
				MapOverlayLayout.stationList = new ArrayList<StationInfo>();
	    		MapOverlayLayout.overlayTileView.removeAllViews();
	    		
	    		String[] records =responseMessage.split("@");
	    		
	    		// Only the first record's first field is checked: "0" means results, and any other
	    		// value goes to the no-result branch.
	    		String[] infoType =  records[0].split("\\^");
	    		
	    		if(infoType[0].equals("0")){
	    			//请求到数据，移除搜索栏
	    			try{
	    				// locationTipHidden is set before the removal, so it stays set even if
	    				// removing the search bar throws and is ignored.
	    				MapOverlayLayout.locationTipHidden = true;
		    			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
	    			}catch(Exception e){
	    				
	    			}
					//POI描述信息变量，用于后续气泡提示定义
					String tips[] = new String[records.length];
					//构建标注信息
					for(int ii = 0; ii < records.length; ii++) {
			    		//站点属性字段
			    		String[] fields = records[ii].split("\\^");
			    		// Fields per record, split on "^": 1 image name, 5 name, 6 address, 7
			    		// phone, 8 longitude, 9 latitude; a record with fewer than ten fields
			    		// throws and ends in the catch.
			    		double destLon = Double.parseDouble(fields[8]);
			    		double  destLat = Double.parseDouble(fields[9]);
			    		String poiName = fields[5];
			    		String poiAddress = fields[6];
			    		
			    		//转换成绝对坐标
			    		double[] tileInfo = TileMath.getTileInfo(destLon, destLat, mapIndex.zoomLevel);
			    		// Tile indices 0 and 1 are taken relative to mapBounds and offset by the
			    		// tile radius to give a column and row in the tile grid, e.g. tileRadiusX
			    		// 2, mapBounds[0] 100, tileInfo[0] 101 gives calPX 3.
			    		int calPX =  TileMapView.tileRadiusX - ((int)MapOverlayLayout.mapBounds[0] - (int)tileInfo[0]);
			    		int calPY =  TileMapView.tileRadiusY - ((int)MapOverlayLayout.mapBounds[1] - (int)tileInfo[1]);
			    		// Indices 2 and 3 are used as fractions across the tile, so multiplying by
			    		// tileSize gives pixels within it.
			    		int withinTilePX = (int)(tileInfo[2] * TileMapView.tileSize);
			    		int withinTilePY = (int)(tileInfo[3] * TileMapView.tileSize);    

			    		
			    		//构建标记
			    		IndexedImageView poiIcon = new IndexedImageView(MapOverlayLayout.mapView.getContext(), ii);
			    		Bitmap poiMarker = BitmapFactory.decodeResource(MapOverlayLayout.context.getResources(), R.drawable.poi);
			    		poiIcon.setImageBitmap(poiMarker); 
			    		// Left is the scaled grid pixel minus half the width, centering the icon;
			    		// top subtracts the full height so the icon's bottom sits on the point.
			    		// With tileSize 256, calPX 3, withinTilePX 128, scale 1 and a 32-pixel
			    		// bitmap, left is 896 - 16 = 880.
			    		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
			    				poiMarker.getWidth(), 
			    				poiMarker.getHeight(), 
			    				(int)((calPX*TileMapView.tileSize+withinTilePX)* TileMapView.scale)-poiMarker.getWidth()/2,
			    				(int)((withinTilePY+calPY * TileMapView.tileSize)* TileMapView.scale)-poiMarker.getHeight());
			    		poiIcon.setLayoutParams(layoutParams);
			    		
			    		//添加点击事件
			    		poiIcon.setOnClickListener(new SearchPoiClickListener(this));
			    		
			    		StationInfo station = new StationInfo();
			    		station.setIcon(poiIcon);
			    		station.setLongitude(destLon);
			    		station.setLatitude(destLat);
			    		station.setName(poiName);
			    		station.setLabel(poiName);
			    		station.setAddress(poiAddress);
			    		station.setPhone(fields[7]);
			    		station.setImageName(fields[1]);
			    		// The same ii is passed to IndexedImageView and is this station's position
			    		// in stationList, linking icon and station.
			    		station.setIndex(ii);
			    		station.deselect();
			    		
			    		//定义气泡提示内容
			    		if(poiAddress==null || poiAddress.equals("")){
			    			poiAddress="地址：暂无地址信息";
			    		}
			    		else if(poiAddress.indexOf("地址")==-1){
			    			poiAddress="地址:"+poiAddress;
			    		}
			    		tips[ii]=("<font color=#00008b>"+poiName+"</font><br>"+poiAddress);
			    		
			    		MapOverlayLayout.stationList.add(station);
			    		if(ii==0){
					    	//第一个站点作为选中节点和中心点
					    	MapOverlayLayout.selectedIndex=0;
					    	MapOverlayLayout.overlayTileView.currentStation=station;
					    	mapIndex.centerCoords[0]=MapOverlayLayout.overlayTileView.currentStation.getLongitude();
					    	mapIndex.centerCoords[1]=MapOverlayLayout.overlayTileView.currentStation.getLatitude();	    			
					    }
		    		}
			    	// Tips form a ring, so this second pass runs after all tips exist: with three
			    	// results, g 0 gets next tips[1] and previous tips[2], and g 2 gets next
			    	// tips[0] and previous tips[1]; a single result gets empty strings.
			    	for(int g=0;g<tips.length;g++){
			    		StationInfo station = (StationInfo)MapOverlayLayout.stationList.get(g);
				    	//给每一个站点设置前后描述
			    		String previousTip;
			    		String nextTip;
			    		if(tips.length==1){
			    			//只查到一条结果，前后描述为空
			    			nextTip="";
			    			previousTip="";
			    		}
			    		else{
				    		if(g==0){
				    			nextTip=tips[1];
				    			previousTip=tips[tips.length-1];
				    		}
				    		else if(g==tips.length-1){
				    			nextTip=tips[0];
				    			previousTip=tips[g-1];
				    		}
				    		else{
				    			nextTip=tips[g+1];
				    			previousTip=tips[g-1];
				    		}
			    		}	    		
			    		// The tag holds the previous tip and related holds the next one.
			    		station.setTag(previousTip);
		    			station.setRelated(nextTip);		    			
			    	}
				    AppState.walkingMode = true;
				    AppState.showTraffic = true;
		    		// Only a search started from the search action switches the map to results;
		    		// otherwise the stations are just stored.
		    		if(AppState.startName.equals(AppConstants.searchAction)){
		    			MapOverlayLayout.overlayTileView.removeAllViews();
		    			// Both step buttons are added together, so checking nextButton alone
		    			// decides for both.
		    			if(mapIndex.mapView.indexOfChild(MapOverlayLayout.nextButton)==-1){
		    				mapIndex.mapView.addView(MapOverlayLayout.nextButton);
		    				mapIndex.mapView.addView(MapOverlayLayout.prevButton);
		    			}
		    			MapOverlayLayout.updateStepButtons();
						AppState.startAddress="SelectPoiActivity";
						AppState.pathName="SelectPoiActivity";
						
						// Markers are redrawn before routeOverlayHandler runs. Calling handleMessage
						// directly runs it at once on this thread instead of queueing it.
						MapOverlayLayout.drawPoiMarkers();
						Message overlayMessage = Message.obtain();
						mapIndex.routeOverlayHandler.handleMessage(overlayMessage);
						// A null NewSearchActivity.instance throws here and ends in the catch
						// after the map has already been updated.
						NewSearchActivity.instance.finish();
		    		}
	    		}
	    		else{
	    			AppState.walkingMode = true;
					AppState.isSearchOpen = false;
	    			//初始化搜索窗口
					mapIndex.mapView.addView(mapIndex.mapView.searchBackground);
					Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), Toast.LENGTH_LONG).show();
	    		}
			} 
		}catch(Exception e){
			// Any failure resets the same flags as an empty reply and shows the same toast;
			// stationList may stay partly filled.
			AppState.walkingMode = true;
			AppState.isSearchOpen = false;
    		Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}
	}
}
