/*
 * Turns the clicked favourite row into a station and sends it to the line search screen's point
 * handler. It then closes the favourites list.
 */
package com.ixdaza.MapInterface;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixdaza.g.StationInfo;

import java.util.HashMap;

/**
 * Click listener for favorites listview
 * 
 * 
 */
final class FavItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * The constructor
	 */
	FavItemClickListener(FavListActivity act) {
		activity = act;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int pos, long id) {
		// Each row is a map whose "name", "jwx" and "jwy" values must all be strings. jwx is read
		// as longitude and jwy as latitude. A missing key throws a NullPointerException, and a
		// value that is not a number makes parseDouble throw.
		String name = ((String) ((HashMap<?, ?>) (activity.favoriteRows.get(pos))).get("name")).toString();
		String longitudeText = ((String) ((HashMap<?, ?>) (activity.favoriteRows.get(pos))).get("jwx")).toString();
		String latitudeText = ((String) ((HashMap<?, ?>) (activity.favoriteRows.get(pos))).get("jwy")).toString();
		double longitude = Double.parseDouble(longitudeText);
		double latitude = Double.parseDouble(latitudeText);
		StationInfo target = new StationInfo();
		target.setLabel(name);
		target.setName(name);
		target.setLongitude(longitude);
		target.setLatitude(latitude);
		Message msg = Message.obtain();
		msg.obj = target;
		// sendMessage queues the station for the handler's thread, so it is handled after this
		// click returns and the list has been told to finish.
		SearchLineActivity.pointSelectHandler.sendMessage(msg);
		activity.finish();
	}

	private FavListActivity activity;
}
