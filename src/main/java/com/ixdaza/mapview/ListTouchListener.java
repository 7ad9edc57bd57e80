/*
 * Swaps the list button image while it is touched: the selected picture on press and the plain
 * list picture on release. Returning false leaves the event unconsumed, so click listeners on the
 * button still fire.
 */
package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.ixdaza.MapInterface.R;

final class ListTouchListener implements View.OnTouchListener {

	private MapOverlayLayout owner;

	ListTouchListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.listButton.setImageBitmap((BitmapFactory.decodeResource(
					owner.getResources(), R.drawable.list_selected)));
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			owner.listButton.setImageBitmap((BitmapFactory.decodeResource(
					owner.getResources(), R.drawable.list)));

		}
		return false;
	}
}
