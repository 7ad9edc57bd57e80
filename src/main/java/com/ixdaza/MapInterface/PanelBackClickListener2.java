package com.ixdaza.MapInterface;

import android.view.KeyEvent;
import android.view.View;

final class PanelBackClickListener2 implements View.OnClickListener {
	private BusLineListTask panel;

	PanelBackClickListener2(BusLineListTask panel) {
		this.panel = panel;
	}

	/**
	 * Replays the back key through the activity, passing no key event.
	 */
	public final void onClick(View view) {
		panel.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

}
