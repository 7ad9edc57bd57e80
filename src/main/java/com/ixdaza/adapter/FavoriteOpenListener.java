package com.ixdaza.adapter;

import android.os.Message;
import android.view.View;

import com.ixdaza.MapInterface.SelectPoiActivity2;
import com.ixdaza.MapInterface.mapIndex;

/**
 * Click handler for the favorite marker on the map: it reruns the route overlay handler with an
 * empty message and sets callDisabled, like the end of openFavorite.
 */
final class FavoriteOpenListener implements View.OnClickListener {
	private FavoriteAdapter owner;

	FavoriteOpenListener(FavoriteAdapter owner) {
		this.owner = owner;
	}

	public final void onClick(View view) {
		Message msg = Message.obtain();
		mapIndex.routeOverlayHandler.handleMessage(msg);
		SelectPoiActivity2.callDisabled = true;
	}
}
