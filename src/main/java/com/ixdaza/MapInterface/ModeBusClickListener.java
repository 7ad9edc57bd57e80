/*
 * Switches route search to bus mode by setting the shared mapLevel and swapping the two mode
 * button images.
 */
package com.ixdaza.MapInterface;

import android.view.View;

import com.ixdaza.helper.AppState;

/**
 * 公交路线搜索事件监听类. 切换为公交方式，修改按钮背景图片.
 */
final class ModeBusClickListener implements View.OnClickListener {

	private SearchLineActivity activity;

	ModeBusClickListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	/**
	 * mapLevel 1 makes RouteResultHandler use parseRouteSchemes; highlights bus and resets
	 * drive.
	 */
	public final void onClick(View v) {
		AppState.mapLevel = 1;
		// Both buttons are reset on every tap, so repeated taps show the same pair of images.
		activity.busButton.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.bus_selected));
		activity.driveButton.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.drive));
	}
}
