/*
 * Swaps the owner's list button to a highlighted image while a touch is down and back to the plain
 * image when it lifts, decoding the resource again on each event.
 */
package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.ixdaza.MapInterface.R;

final class ButtonHighlightListener implements View.OnTouchListener {
	private MapOverlayLayout owner;

	ButtonHighlightListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motion) {
		if (motion.getAction() == 0) {
			owner.listButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(), R.drawable.list_selected));
		} else if (MotionEvent.ACTION_UP == motion.getAction()) {
			owner.listButton.setImageBitmap(BitmapFactory.decodeResource(owner.getResources(), R.drawable.list));
		}
		// Returning false leaves the event unconsumed, so the button's click handling still runs.
		return false;
	}
}
