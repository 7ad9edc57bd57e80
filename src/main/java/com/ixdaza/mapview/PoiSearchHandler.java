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
    	// msg.obj must be a String, since any other type throws here outside the try. A null value
    	// fails inside the try and shows the no-result toast.
    	String responseMessage = (String)msg.obj;
    	try{
    		if(responseMessage.startsWith("$")){
				AppState.walkingMode = true;
				AppState.isSearchOpen = false;
				if(mapIndex.mapView.indexOfChild(mapIndex.mapView.searchBackground) == -1){
					mapIndex.mapView.addView(mapIndex.mapView.searchBackground);
				}
				Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), Toast.LENGTH_LONG).show();
			} else {
				if(responseMessage.indexOf("#$")!=-1){
					responseMessage=responseMessage.substring(0,responseMessage.indexOf("#$"));
				}
				MapOverlayLayout.stationList = new ArrayList<StationInfo>();
	    		MapOverlayLayout.overlayTileView.removeAllViews();
	    		
	    		String[] strStations =responseMessage.split("@");
	    		
	    		String[] infoType =  strStations[0].split("\\^");
	    		
	    		if(infoType[0].equals("0")){
	    			//请求到数据，移除搜索栏
	    			try{
	    				// dragSuppressed is set before the removal, so it stays set even if
	    				// removing the search bar throws and is ignored.
	    				MapOverlayLayout.dragSuppressed = true;
		    			MapOverlayLayout.overlayTileView.removeView(MapOverlayLayout.overlayTileView.locationTip);
	    			}catch(Exception e){
	    				
	    			}
					//POI描述信息变量，用于后续气泡提示定义
					String descriptArray[] = new String[strStations.length];
					//构建标注信息
					for(int ii = 0; ii < strStations.length; ii++) {
			    		//站点属性字段
			    		String[] temp = strStations[ii].split("\\^");
			    		double destLon = Double.parseDouble(temp[8]);
			    		double  destLat = Double.parseDouble(temp[9]);
			    		String POIName = temp[5];
			    		String POIAddress = temp[6];
			    		
			    		//转换成绝对坐标
			    		double[] tempd = TileMath.getTileInfo(destLon, destLat, mapIndex.zoomLevel);
			    		int calPX =  TileMapView.tileRadiusX - ((int)MapOverlayLayout.mapBounds[0] - (int)tempd[0]);
			    		int calPY =  TileMapView.tileRadiusY - ((int)MapOverlayLayout.mapBounds[1] - (int)tempd[1]);
			    		int withinTilePX = (int)(tempd[2] * TileMapView.tileSize);
			    		int withinTilePY = (int)(tempd[3] * TileMapView.tileSize);    

			    		
			    		//构建标记
			    		IndexedImageView startStationiv = new IndexedImageView(MapOverlayLayout.mapView.getContext(), ii);
			    		Bitmap poiMarker = BitmapFactory.decodeResource(MapOverlayLayout.context.getResources(), R.drawable.poi);
			    		startStationiv.setImageBitmap(poiMarker); 
			    		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
			    				poiMarker.getWidth(), 
			    				poiMarker.getHeight(), 
			    				(int)((calPX*TileMapView.tileSize+withinTilePX)* TileMapView.scale)-poiMarker.getWidth()/2,
			    				(int)((withinTilePY+calPY * TileMapView.tileSize)* TileMapView.scale)-poiMarker.getHeight());
			    		startStationiv.setLayoutParams(layoutParams);
			    		
			    		//添加点击事件
			    		startStationiv.setOnClickListener(new SearchPoiClickListener(this));
			    		
			    		StationInfo station = new StationInfo();
			    		station.setIcon(startStationiv);
			    		station.setLongitude(destLon);
			    		station.setLatitude(destLat);
			    		station.setName(POIName);
			    		station.setLabel(POIName);
			    		station.setAddress(POIAddress);
			    		station.setPhone(temp[7]);
			    		station.setImageName(temp[1]);
			    		station.setIndex(ii);
			    		station.deselect();
			    		
			    		//定义气泡提示内容
			    		if(POIAddress==null || POIAddress.equals("")){
			    			POIAddress="地址：暂无地址信息";
			    		}
			    		else if(POIAddress.indexOf("地址")==-1){
			    			POIAddress="地址:"+POIAddress;
			    		}
			    		descriptArray[ii]=("<font color=#00008b>"+POIName+"</font><br>"+POIAddress);
			    		
			    		MapOverlayLayout.stationList.add(station);
			    		// The first result becomes the selected station and the new centre.
			    		// Markers in this loop were already placed from the earlier mapBounds.
			    		if(ii==0){
					    	//第一个站点作为选中节点和中心点
					    	MapOverlayLayout.selectedIndex=0;
					    	MapOverlayLayout.overlayTileView.currentStation=station;
					    	mapIndex.centerCoords[0]=MapOverlayLayout.overlayTileView.currentStation.getLongitude();
					    	mapIndex.centerCoords[1]=MapOverlayLayout.overlayTileView.currentStation.getLatitude();	    			
					    }
		    		}
			    	// Neighbours wrap around at both ends. With 3 results, index 0 gets prev 2 and
			    	// next 1, and index 2 gets prev 1 and next 0. With 2 results each one is both
			    	// prev and next of the other.
			    	for(int g=0;g<descriptArray.length;g++){
			    		StationInfo station = (StationInfo)MapOverlayLayout.stationList.get(g);
				    	//给每一个站点设置前后描述
			    		String descriptText;
			    		String descriptPic;
			    		// A single result has no neighbours, so both descriptions are empty.
			    		if(descriptArray.length==1){
			    			//只查到一条结果，前后描述为空
			    			descriptPic="";
			    			descriptText="";
			    		}
			    		else{
				    		if(g==0){
				    			descriptPic=descriptArray[1];
				    			descriptText=descriptArray[descriptArray.length-1];
				    		}
				    		else if(g==descriptArray.length-1){
				    			descriptPic=descriptArray[0];
				    			descriptText=descriptArray[g-1];
				    		}
				    		else{
				    			descriptPic=descriptArray[g+1];
				    			descriptText=descriptArray[g-1];
				    		}
			    		}	    		
			    		station.setTag(descriptText);
		    			station.setRelated(descriptPic);		    			
			    	}
				    AppState.walkingMode = true;
				    AppState.showTraffic = true;
		    		if(AppState.startName.equals(AppConstants.searchAction)){
		    			MapOverlayLayout.overlayTileView.removeAllViews();
		    			// Both buttons are added together, so the presence of nextButton stands
		    			// for both.
		    			if(mapIndex.mapView.indexOfChild(MapOverlayLayout.nextButton)==-1){
		    				mapIndex.mapView.addView(MapOverlayLayout.nextButton);
		    				mapIndex.mapView.addView(MapOverlayLayout.prevButton);
		    			}
		    			MapOverlayLayout.updateStepButtons();
						AppState.startAddress="SelectPoiActivity";
						AppState.pathName="SelectPoiActivity";
						
						// Markers are redrawn before gpsHandler runs. Calling handleMessage
						// directly runs it at once on this thread instead of queueing it.
						MapOverlayLayout.drawPoiMarkers();
						Message message1 = Message.obtain();
						mapIndex.gpsHandler.handleMessage(message1);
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
			AppState.walkingMode = true;
			AppState.isSearchOpen = false;
    		Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}
	}
}
