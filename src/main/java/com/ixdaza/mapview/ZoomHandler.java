/*
 * Handler that changes the shared mapIndex.zoomLevel by one step from a message: msg.obj "down"
 * zooms out to no lower than 4, "up" zooms in to no higher than 18, and the zoom buttons' states
 * and images follow. Any other string changes nothing, but the map is still redrawn.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

/**
 * 放大与缩小
 */
final class ZoomHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {				
		String state=(String) msg.obj;
		if (state.equals("down")){
			if (mapIndex.zoomLevel <= 18) {
				enlargeButton.setEnabled(true);
				enlargeButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.enlarge));
			}
			// At the limit the method returns early, so the map is not redrawn.
			if (mapIndex.zoomLevel <= 4) {
				showToast("已是最小图片");
				return;
			}
			mapIndex.zoomLevel--;
			// E.g. from 5 the level drops to 4 and zoom-out is disabled.
			if (mapIndex.zoomLevel <= 4) {
				deflateButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.deflation_disabled));
				showToast("已是最小图片");
				deflateButton.setEnabled(false);		
			}			
		}else if (state.equals("up")){
			if (mapIndex.zoomLevel >= 4) {
				deflateButton.setEnabled(true);
				deflateButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.deflation));
			}
			// At the limit the method returns early without a redraw.
			if (mapIndex.zoomLevel >= 18) {
				showToast("已经是最大图片");
				return;
			}
			mapIndex.zoomLevel++;
			// E.g. from 17 the level rises to 18 and zoom-in is disabled.
			if (mapIndex.zoomLevel >= 18) {
				enlargeButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
						R.drawable.enlarge_disabled));
				showToast("已是最大图片");
				enlargeButton.setEnabled(false);
			}			
		}		
		refreshMapView();
	}
}
