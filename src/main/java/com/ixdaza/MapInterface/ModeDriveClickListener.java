/*
 * Switches route search to driving mode by setting the shared mapLevel and swapping the two mode
 * button images.
 */
package com.ixdaza.MapInterface;

import android.view.View;

import com.ixdaza.helper.AppState;

/**
 * 自驾路线搜索事件监听类. 切换为自驾方式，修改按钮背景图片.
 */
final class ModeDriveClickListener implements View.OnClickListener {

	private SearchLineActivity activity;

	ModeDriveClickListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	/**
	 * mapLevel 2 makes RouteResultHandler use parseBusLine; highlights drive and resets bus.
	 */
	public final void onClick(View v) {
		AppState.mapLevel = 2;
		activity.busButton.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.bus));
		// Both images are set on every tap, so repeated taps leave the same result.
		activity.driveButton.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.drive_selected));
	}
}
