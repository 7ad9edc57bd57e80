/*
 * Click handler for the zoom-out button: it lowers the shared mapIndex.zoomLevel by one, never
 * below 4, and keeps both zoom buttons' enabled state and images in step.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.graphics.BitmapFactory;
import android.view.View;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

//缩小图片 

/**
 * 为地图窗口提供响应支持
 */
final class DeflateClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	DeflateClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View v) {
		// Any zoom at or below 18 re-enables zoom-in, since the level is about to drop or is
		// already at the floor.
		if (mapIndex.zoomLevel <= 18) {
			enlargeButton.setEnabled(true);
			enlargeButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.enlarge));
		}
		if (mapIndex.zoomLevel > 4) {
			mapIndex.zoomLevel--;
			// Reaching 4, e.g. from a click at 5, shows the disabled image and disables the button
			// before the map redraws.
			if (mapIndex.zoomLevel <= 4) {
				deflateButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.deflation_disabled));
				showToast("已是最小图片");
				deflateButton.setEnabled(false);

			}						
			refreshMapView();
		} else {
			// At 4 or below the level is left unchanged and the map is not redrawn.
			deflateButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.deflation_disabled));
			deflateButton.setEnabled(false);
			showToast("已经是最小图片");
		}
	}
}
