package com.ixdaza.mapview;

import static com.ixdaza.mapview.MapOverlayLayout.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.g.StationInfo;

//地图上一个
final class PrevClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	/**
	 * 构造
	 * 
	 * @param instance 所属的地图图层
	 */
	PrevClickListener(MapOverlayLayout instance) {
		owner = instance;
	}

	/**
	 * This mirrors the next listener, but currentPointState is left unchanged.
	 */
	@Override
	public final void onClick(View arg0) {
		mapIndex.currentPoint=mapIndex.nextPoint;
		// titleView is the clicked prev button itself.
		ImageView titleView = (ImageView) arg0;
		// 去掉定位图标,显示箭头
		locateSelected = false;
		Bitmap locationBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.locate);
		locateButton.setImageBitmap(locationBitmap);
		if (MapOverlayLayout.overlay
				.indexOfChild(MapOverlayLayout.popupView) != -1) {
			MapOverlayLayout.overlay.removeView(MapOverlayLayout.popupView);
		}
		if (MapOverlayLayout.overlay.indexOfChild(MapOverlayLayout.overlay.infoView) != -1) {
			MapOverlayLayout.overlay.removeView(MapOverlayLayout.overlay.infoView);
		}
		dragSuppressed = true;
		searchActive = false;
		if (stationList != null
				&& AppState.startName.equals(AppConstants.searchAction)) {

			if (pendingState >= 0) {
				// In search mode the lower bound is index 0. For example, 1 becomes 0, and then
				// prev is disabled.
				if (pendingState > 0) {
					pendingState--;
					nextButton.setEnabled(true);
					nextButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.next));
					titleView.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.prev));

					overlay.selectedStation = (StationInfo) stationList
							.get(pendingState);

					mapIndex.stationPoint[0] = overlay.selectedStation.getX();
					mapIndex.stationPoint[1] = overlay.selectedStation.getY();

					overlay.labelView.setLabel(overlay.selectedStation
							.getName());
					// 先删除，再添加

					if (overlay.indexOfChild(overlay.labelView) != -1) {
						overlay.removeView(overlay.labelView);
					}
					overlay.addView(overlay.labelView);
					refreshMapView();
					if (pendingState == 0) {
						titleView.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
								R.drawable.prev_disabled));
						titleView.setEnabled(false);

					}
				}
			}
			if (AppState.hasLocation) {
				if (MapOverlayLayout.mapScales[1] > 1.0) {
					if (overlay.routeView != null) {
						drawLocationMarker();
					}
				}
			}
		} else if (stationList != null
				&& (AppState.endAddress
						.equals(AppConstants.viewLineSelectedAction) || AppState.startName
							.equals(AppConstants.viewLineAction))) {
			// pendingState is clamped to the last valid index before stepping back, so get() stays
			// in range.
			if (pendingState > stationList.size() - 1) {
				pendingState = stationList.size() - 1;
			}
			// In line-view mode the lowest reachable index is 1. For example, 2 becomes 1, and
			// then 1-1==0 disables prev and shows the start-point toast.
			if (pendingState - 1 > 0) {
				pendingState--;
				nextButton.setEnabled(true);
				nextButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.next));
				titleView.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
						R.drawable.prev));

				overlay.selectedStation = (StationInfo) stationList
						.get(pendingState);			
				Message selectLineMessage = Message.obtain();
				// This runs synchronously with an empty message, so selectedStation must be
				// assigned before the call.
				mapIndex.selectStationHandler.handleMessage(selectLineMessage);
				refreshMapView();
				if (pendingState - 1 == 0) {
					titleView.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(),
							R.drawable.prev_disabled));
					titleView.setEnabled(false);
					Toast.makeText(context, "这里已经是起点了", 0).show();
				}
			}
			if (AppState.hasLocation) {
				if (MapOverlayLayout.mapScales[1] > 1.0) {
					if (overlay.routeView != null) {
						drawLocationMarker();
					}
				}
			}
		}
	}
}
