/*
 * Marks the end point as the one being chosen, then opens the chooser dialog over the route
 * screen.
 */
package com.ixdaza.MapInterface;

import android.view.View;

import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;

/**
 * 终点按钮事件监听类. 记录当前选择的是终点,并显示选择框.
 */
final class EndStationClickListener implements View.OnClickListener {

	private SearchLineActivity activity;

	EndStationClickListener(SearchLineActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		SearchLineActivity.currentPoint = "END";
		SearchLineActivity.middlePointLabel = "END";
		// Copies the start field's text into startCity so the start side is kept while the end is
		// picked.
		AppState.startCity = SearchLineActivity.startPointText.getText().toString();
		// Disables the buttons in buttonList while the chooser dialog is up.
		ViewHelper.setViewsEnabled(activity.buttonList, false);
		SearchLineActivity.createButtonListDialog(activity).show();
	}
}
