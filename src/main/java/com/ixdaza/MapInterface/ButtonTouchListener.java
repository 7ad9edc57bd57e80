/*
 * Gives a touched view a pressed look: the background turns yellow on ACTION_DOWN and white on
 * every other touch action, including move, up and cancel. Moving a finger already resets it to
 * white, so the yellow lasts only until the first move.
 */
package com.ixdaza.MapInterface;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

//用于设置搜索类型中相应按钮点击后的效果		
final class ButtonTouchListener implements View.OnTouchListener {
	private SearchLineActivity searchLineActivity;

	ButtonTouchListener(SearchLineActivity searchLineActivity) {
		this.searchLineActivity = searchLineActivity;
	}

	@Override
	public final boolean onTouch(View v_set, MotionEvent event) {
		// 设置按钮样式
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			v_set.setBackgroundColor(Color.YELLOW);
			break;
		}
		// 当按下按钮时背景色变为黄色，达到事件响应效果
		
		// 设置移动时始终保持非按下时的背景色
		case MotionEvent.ACTION_MOVE: {
			v_set.setBackgroundColor(Color.WHITE);
			break;
		}
		case MotionEvent.ACTION_UP: {
			v_set.setBackgroundColor(Color.WHITE);
			break;

		}default:{
			v_set.setBackgroundColor(Color.WHITE);
			break;
		}
		}
		// Returning false leaves the event unconsumed, so the view's own click and long-click
		// handling still runs after the colour change.
		return false;
	}
}
