/*
 * Click handler for the zoom-in button: it raises the shared mapIndex.zoomLevel by one, never
 * above 18, and keeps both zoom buttons' enabled state and images in step.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.graphics.BitmapFactory;
import android.view.View;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

// 放大图片 

/**
 * 为地图窗口提供响应支持
 */
final class EnlargeClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	EnlargeClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	@Override
	public final void onClick(View v) {
		// At 4 or more, zoom-out is possible after this step, so that button is re-enabled.
		if (mapIndex.zoomLevel >= 4) {
			deflateButton.setEnabled(true);
			deflateButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.deflation));
		}
		if (mapIndex.zoomLevel < 18) {
			mapIndex.zoomLevel++;
			// Reaching 18, e.g. from a click at 17, disables zoom-in and shows its disabled image,
			// and the map redraws either way.
			if (mapIndex.zoomLevel >= 18) {
				enlargeButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.enlarge_disabled));
				showToast("已是最大图片");
				enlargeButton.setEnabled(false);
			}
			refreshMapView();
		} else {
			// At 18 or above the level is left unchanged and the map is not redrawn.
			enlargeButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
					R.drawable.enlarge_disabled));
			enlargeButton.setEnabled(false);
			showToast("已经是最大图片");
		}
	}
}
