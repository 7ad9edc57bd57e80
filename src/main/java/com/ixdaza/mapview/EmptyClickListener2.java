/*
 * Click listener for the overlay layout whose onClick body is empty, so a click causes no action.
 */
package com.ixdaza.mapview;

import android.view.View;

final class EmptyClickListener2 implements View.OnClickListener {
	private MapOverlayLayout owner;

	EmptyClickListener2(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {

	}

}
