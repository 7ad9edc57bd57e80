/*
 * Ignores clicks; the BusStopHandler it receives is only stored.
 */
package com.ixdaza.MapInterface;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	private BusStopHandler panel;

	EmptyClickListener(BusStopHandler panel) {
		this.panel = panel;
	}

	@Override
	public final void onClick(View view) {
		// 不做任何处理
	}

}
