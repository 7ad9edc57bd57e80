/*
 * Starts SelectPoiActivity2 on click from MapOverlayLayout.context, which must be a mapIndex
 * because it is cast before startActivity is called.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Opens the POI selection screen. 
 */
final class OpenPoiFromMapClickListener 
	implements View.OnClickListener {
	private mapIndex mapActivity;
	
	OpenPoiFromMapClickListener(mapIndex map){
		this.mapActivity = map;
	}

	@Override
	public final void onClick(View v) {
		Intent intent =new Intent(MapOverlayLayout.context,SelectPoiActivity2.class);
		((mapIndex)MapOverlayLayout.context).startActivity(intent);
	}

}
