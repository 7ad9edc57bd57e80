/*
 * Runs the activity's search when the D-pad centre key arrives and consumes that key by returning
 * true. Every other key returns false and goes to the view's default handling.
 */
package com.ixdaza.MapInterface;

import android.view.KeyEvent;
import android.view.View;

//主载图搜索中相应键盘事件(用确认键实现搜索)
final class SearchEnterKeyListener implements View.OnKeyListener {
	// 使用该对象的主要目的是用来调用SearchLineActivity类中的方法
	private SearchLineActivity searchLineActivity;

	SearchEnterKeyListener(SearchLineActivity searchLineActivity) {
		this.searchLineActivity = searchLineActivity;
	}
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// 作相应的确认键搜索实现
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			searchLineActivity.startSearch();
			return true;
		}
		return false;
	}
}
