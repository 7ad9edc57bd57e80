/*
 * Handles taps on rows of the FavoriteActivity list. It acts only when the activity's formName is
 * non-null and non-empty.
 */
package com.ixdaza.MapInterface;

import android.view.View;
import android.widget.AdapterView;

/**
 * 收藏夹地点列表项点击事件监听类.
 */
final class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

	private FavoriteActivity activity;

	FavoriteItemClickListener(FavoriteActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {

		if ( (activity.formName != null) && (!activity.formName.equals(""))) {
			if (activity.formName.equals("searchLine")) {
				
			}
		}
	}
}
