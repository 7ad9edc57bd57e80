/*
 * Behaves the same as SearchEnterKeyListener: the D-pad centre key calls startSearch and is
 * consumed, and every other key passes through unhandled.
 */
package com.ixdaza.MapInterface;

import android.view.KeyEvent;
import android.view.View;

//相应键盘事件(用确认键实现搜索)
final class SearchKeyListener implements View.OnKeyListener {
	// 使用该对象的主要目的是用来调用SearchLineActivity类中的方法
	private SearchLineActivity searchLineActivity;

	SearchKeyListener(
			SearchLineActivity searchLineActivity) {
		this.searchLineActivity = searchLineActivity;
	}

	// 作相应的确认键搜索实现
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			searchLineActivity.startSearch();
			return true;
		}
		return false;
	}
	
}
