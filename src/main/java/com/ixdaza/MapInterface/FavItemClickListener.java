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
	public final void onItemClick(AdapterView arg0, View arg1, int pos, long id) {
		String jwx = ((String) ((HashMap<?, ?>) (activity.historyRows.get(pos))).get("name")).toString();
		String jwy = ((String) ((HashMap<?, ?>) (activity.historyRows.get(pos))).get("jwx")).toString();
		String jwz = ((String) ((HashMap<?, ?>) (activity.historyRows.get(pos))).get("jwy")).toString();
		double jwx1 = Double.parseDouble(jwy);
		double jwy1 = Double.parseDouble(jwz);
		StationInfo targetcache = new StationInfo();
		targetcache.setLabel(jwx);
		targetcache.setName(jwx);
		targetcache.setLongitude(jwx1);
		targetcache.setLatitude(jwy1);
		Message msg = Message.obtain();
		msg.obj = targetcache;
		SearchLineActivity.pointSelectHandler.sendMessage(msg);
		activity.finish();
	}

	private FavListActivity activity;
}
