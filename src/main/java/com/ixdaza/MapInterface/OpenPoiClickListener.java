/*
 * Starts SelectPoiActivity2 on click, using MapOverlayLayout.context both to build the intent and,
 * cast to mapIndex, to launch it.
 */
package com.ixdaza.MapInterface;

import android.content.Intent;
import android.view.View;

import com.ixdaza.mapview.MapOverlayLayout;

/**
 * Opens the POI selection screen. 
 */
final class OpenPoiClickListener implements View.OnClickListener{
	
	OpenPoiClickListener(){
	}

	@Override
	public final void onClick(View v) {
		Intent intent =new Intent(MapOverlayLayout.context,SelectPoiActivity2.class);
		((mapIndex)MapOverlayLayout.context).startActivity(intent);
	}
}
