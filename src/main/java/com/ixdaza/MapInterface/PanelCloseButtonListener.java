/*
 * Sends KEYCODE_BACK to the panel activity's onKeyDown, so closing behaves exactly like pressing
 * back.
 */
package com.ixdaza.MapInterface;

import android.view.KeyEvent;
import android.view.View;

/**
 * 后退按钮监听器：触发返回键。
 */
final class PanelCloseButtonListener implements View.OnClickListener {
	private BusLineListTask panel;

	PanelCloseButtonListener(BusLineListTask panel) {
		this.panel = panel;
	}

	public final void onClick(View view) {
		// A null event is passed, so onKeyDown may only read the key code.
		panel.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

}
