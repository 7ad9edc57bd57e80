/*
 * Runs on the thread that owns it. It turns the image bytes in msg.obj into a rounded bitmap on
 * the POI photo view, and falls back to the default avatar when decoding throws. It then clears
 * the shared fetch state.
 */
package com.ixdaza.MapInterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ixdaza.ToIxdaza.ImageFetchThread;

final class ImageHandler extends Handler {

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		byte[] buffer = (byte[]) msg.obj;
		if (buffer != null) {
			try {
				// Only the first bitmapOffset bytes are decoded, so bitmapOffset must hold the
				// byte count before the message is sent.
				Bitmap bmp = BitmapFactory.decodeByteArray(buffer, 0,
						SelectPoiActivity2.bitmapOffset);
				SelectPoiActivity2.poiPhoto.setImageBitmap(SelectPoiActivity2
						.toRoundBitmap(bmp));
			} catch (Exception e) {
				e.printStackTrace();
				Bitmap defaultIcon = BitmapFactory.decodeResource(
						SelectPoiActivity2.instance.getResources(),
						R.drawable.avatar_unknown);
				SelectPoiActivity2.poiPhoto
						.setImageBitmap(SelectPoiActivity2
								.toRoundBitmap(defaultIcon));
			}
		}
		// This reset also runs when msg.obj is null, so the next fetch starts with an empty path,
		// offset 0 and mapStatus 0.
		ImageFetchThread.imagePath = "";
		SelectPoiActivity2.bitmapOffset = 0;
		SelectPoiActivity2.mapStatus = 0;
		ImageFetchThread.imageData = null;

	}

}
