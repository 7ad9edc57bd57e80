/*
 * Swaps the car-model button image while it is touched. A press shows the chosen picture and a
 * release restores the normal one. Returning false leaves the event unconsumed, so later listeners
 * such as click handling still run.
 */
package com.ixdaza.mapview;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;

import com.ixdaza.MapInterface.R;

final class CarModelTouchListener implements View.OnTouchListener {

	private MapOverlayLayout owner;

	CarModelTouchListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.carModelButton.setImageBitmap((BitmapFactory
					.decodeResource(owner.getResources(),
							R.drawable.carmodel_choose)));
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			owner.carModelButton.setImageBitmap((BitmapFactory
					.decodeResource(owner.getResources(),
							R.drawable.carmodel_normal)));
		}
		return false;
	}

}
