/*
 * Toggles the soft keyboard for the activity when the timer fires. Because it toggles, the
 * keyboard opens if hidden and closes if shown. It runs on the Timer's thread rather than the main
 * thread.
 */
package com.ixdaza.MapInterface;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

//切换软键盘显示以设置搜索框内容
final class ShowKeyboardTask extends TimerTask {
	private NewSearchActivity activity;

	ShowKeyboardTask(NewSearchActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(activity
				.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
