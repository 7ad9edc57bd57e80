/*
 * Opens the find screen on click. Before it starts FindActivity, it notifies the shared map lock
 * and clears MapOverlayLayout's overlays-hidden flag. It starts the activity through the static
 * context, which is cast to mapIndex.
 */
package com.ixdaza.mapview;

import android.content.Intent;
import android.view.View;

import com.ixdaza.MapInterface.FindActivity;
import com.ixdaza.MapInterface.mapIndex;

final class FindClickListener implements View.OnClickListener {
	private MapOverlayLayout owner;

	FindClickListener(MapOverlayLayout owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		MapOverlayLayout.notifyMapLock();
		MapOverlayLayout.overlaysHidden = false;
		Intent intent = new Intent(MapOverlayLayout.context,
				FindActivity.class);
		((mapIndex) MapOverlayLayout.context).startActivity(intent);
	}

}
