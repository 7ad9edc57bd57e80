/*
 * Handler that leaves locate mode: each message clears locateSelected and sets the locate button
 * back to its normal image, and any exception is printed.
 */
package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ixdaza.MapInterface.R;

/**
 * 重置定位
 */
final class ResetLocateHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		try{			
			locateSelected = false;
			Bitmap locationBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.locate);
			locateButton.setImageBitmap(locationBitmap);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
