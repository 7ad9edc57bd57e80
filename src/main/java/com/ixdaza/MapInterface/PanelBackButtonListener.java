/*
 * Makes a panel button behave like the back key by calling the panel activity's onKeyDown with
 * KEYCODE_BACK.
 */
package com.ixdaza.MapInterface;

import android.view.KeyEvent;
import android.view.View;

/**
 * 后退按钮监听器：触发返回键。
 */
final class PanelBackButtonListener implements View.OnClickListener {
	private BusLineListTask panel;

	PanelBackButtonListener(BusLineListTask panel) {
		this.panel = panel;
	}

	public final void onClick(View view) {
		// The KeyEvent passed is null, so onKeyDown must not use it.
		panel.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

}
