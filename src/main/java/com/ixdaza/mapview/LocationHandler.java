package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ixdaza.MapInterface.LacationService;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;

/**
 * 获取位置后更新UI
 */
final class LocationHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
		try {
			// A successful fix (passCount 1) raises zoom to at least 13. Shrink is re-enabled
			// because 13 is above the minimum of 4.
			if (mapIndex.zoomLevel < 13 && LacationService.passCount == 1) {
				mapIndex.zoomLevel = 13;
				deflateButton.setEnabled(true);
				deflateButton.setImageBitmap(BitmapFactory.decodeResource(context
						.getResources(), R.drawable.deflation));
			}
			
			if (LacationService.passCount==1) {
				locateSelected = true;
				Bitmap locationBitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.locate_selected_a);
				locateButton.setImageBitmap(locationBitmap);
			}
			// msg.obj is "lat,lon,flag". Flag "0", or locate mode (which a fix may just have set
			// along with the zoom), recenters at the current zoom and queues a redraw; otherwise
			// refreshAll runs. Missing fields or non-numbers throw, and the catch prints them.
			String msgValue = msg.obj.toString();
			String[] fields = msgValue.split(",");
			double latitude = Double.parseDouble(fields[0]);
			double longitude = Double.parseDouble(fields[1]);
			if (fields[2].equals("0") || locateSelected) {
				setCenterAndZoom(mapIndex.zoomLevel, latitude, longitude);
				Message redrawMessage = Message.obtain();
				redrawHandler.sendMessage(redrawMessage);
			} else {
				refreshAll();
			}			
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
}
