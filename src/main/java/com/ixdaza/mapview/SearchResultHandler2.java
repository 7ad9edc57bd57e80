/*
 * Handles a search reply in the same format as the point search handler but reads only name,
 * address and coordinates: each record becomes a StationInfo whose marker view is added to the
 * overlay and stored in MapOverlayLayout.stationList. Replies starting with "$", a first field
 * other than "0", and parse failures all reset the walking and search flags and show the no-result
 * toast. When the search came from the search action, the overlay is cleared again and
 * SearchResultActivity is started for a result.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchResultActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;
import com.ixdaza.g.StationInfo;
import com.ixdaza.h.IndexedImageView;

import java.util.ArrayList;

final class SearchResultHandler2 extends Handler{
	@Override
	public final void handleMessage (Message msg){
		
		// msg.obj must be a String; a null obj throws at startsWith and ends in the catch.
		String responseMessage = (String)msg.obj;
    	try{
    		if(responseMessage.startsWith("$")){
				AppState.walkingMode = true;
				AppState.isSearchOpen = false;
				Toast.makeText(MapOverlayLayout.context, 
						  MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), 
						  Toast.LENGTH_LONG).show();
			} else {
				// The "#$" trailer is cut off so it is not split into a record.
				if(responseMessage.indexOf("#$") != -1){
					responseMessage = responseMessage.substring(0, responseMessage.indexOf("#$"));
				}
				// The list and overlay are reset before parsing, so a failing record leaves the
				// earlier ones in the list.
				MapOverlayLayout.stationList = new ArrayList<StationInfo>();
	    		MapOverlayLayout.overlayTileView.removeAllViews();
	    		
	    		String[] records = responseMessage.split("@");
	    		
	    		String[] infoType =  records[0].split("\\^");
	    		
	    		// Only the first record's first field decides between results and the no-result
	    		// toast.
	    		if(infoType[0].equals("0")){
	    			for(int ii = 0; ii < records.length; ii++) {
			    		//站点属性字段
			    		String[] fields = records[ii].split("\\^");
			    		
			    		// Fields 5, 6, 8 and 9 are read; a record with fewer than ten fields
			    		// throws into the catch.
			    		double destLon = Double.parseDouble(fields[8]);
			    		double  destLat = Double.parseDouble(fields[9]);

			    		String poiName = fields[5];
			    		String poiAddress = fields[6];

			    		double[] tileInfo = TileMath.getTileInfo(destLon, destLat, mapIndex.zoomLevel);
			    		// Same grid math as the point search: tileRadiusX 2, mapBounds[0] 100 and
			    		// tileInfo[0] 101 give column 3, and the fraction times tileSize gives
			    		// pixels within the tile.
			    		int calPX = TileMapView.tileRadiusX - ((int)MapOverlayLayout.mapBounds[0] - (int)tileInfo[0]);
			    		int calPY = TileMapView.tileRadiusY - ((int)MapOverlayLayout.mapBounds[1] - (int)tileInfo[1]);
			    		int withinTilePX = (int)(tileInfo[2] * TileMapView.tileSize);
			    		int withinTilePY = (int)(tileInfo[3] * TileMapView.tileSize);
			    		
			    		IndexedImageView poiIcon = new IndexedImageView(MapOverlayLayout.mapView.getContext(), ii);
			    		Bitmap poiMarker = BitmapFactory.decodeResource(MapOverlayLayout.context.getResources(), 
									            R.drawable.poi);
			    		poiIcon.setImageBitmap(poiMarker); 
			    		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
			    				poiMarker.getWidth(), 
			    				poiMarker.getHeight(), 
			    				(int)((calPX*TileMapView.tileSize+withinTilePX)* TileMapView.scale)-poiMarker.getWidth()/2,
			    				(int)((withinTilePY+calPY * TileMapView.tileSize)* TileMapView.scale)-poiMarker.getHeight());
			    		poiIcon.setLayoutParams(layoutParams);
			    		// Icons are added as they are parsed; the removeAllViews below takes them
			    		// off again when the results screen opens.
			    		MapOverlayLayout.overlayTileView.addView(poiIcon);
			    		
			    		poiIcon.setOnClickListener(new SearchResultItemClickListener(this));
			    		StationInfo station = new StationInfo();
			    		station.setIcon(poiIcon);
			    		station.setLongitude(destLon);
			    		station.setLatitude(destLat);
			    		station.setName(poiName);
			    		station.setAddress(poiAddress);
			    		station.setIndex(ii);
			    		station.deselect();
			    		
			    		MapOverlayLayout.stationList.add(station);
		    		}
		    		
		    		AppState.walkingMode = true;
		    		AppState.showTraffic = true;
		    		// The context must be a mapIndex or the cast throws into the catch; request
		    		// code 1 comes back to its onActivityResult.
		    		if(AppState.startName.equals(AppConstants.searchAction)){
		    			MapOverlayLayout.overlayTileView.removeAllViews();
						//页面转换，跳转到搜索结果查看页面
						Intent intent = new Intent(MapOverlayLayout.context, SearchResultActivity.class);
						((mapIndex)MapOverlayLayout.context).startActivityForResult(intent,1);
		    		}
	    		}
	    		else{
	    			AppState.walkingMode = true;
					AppState.isSearchOpen = false;
					Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), Toast.LENGTH_LONG).show();
	    		}
			} 
		}catch(Exception e){
			// Any exception resets the flags, shows the no-result toast and prints the trace; the
			// stations parsed before it stay in the list.
			AppState.walkingMode = true;
			AppState.isSearchOpen = false;
			Toast.makeText(MapOverlayLayout.context, MapOverlayLayout.context.getResources().getString(R.string.search_null_tips), Toast.LENGTH_LONG).show();
    		e.printStackTrace();
    	}
	}
}
