/*
 * Reacts to a selection in ChangeCityActivity's group selector. It gives the city list a new
 * adapter built from the chosen StopGroup in AppState.historyItems and records the index in
 * activity.cityIndex.
 */
package com.ixdaza.MapInterface;

import android.view.View;
import android.widget.AdapterView;

import com.ixdaza.adapter.CityListAdapter;
import com.ixdaza.g.StopGroup;
import com.ixdaza.helper.AppState;

final class CitySelectedListener implements AdapterView.OnItemSelectedListener {
	private ChangeCityActivity activity;

	CitySelectedListener(ChangeCityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View v, int index,
			long id) {
		// The first callback only clears firstLoad, so the list keeps its initial adapter. A later
		// selection of index 2, for example, builds a CityListAdapter from historyItems.get(2).
		if (activity.firstLoad)
			activity.firstLoad = false;
		else {
			StopGroup cityGroup = (StopGroup) AppState.historyItems.get(index);
			CityListAdapter adapter = new CityListAdapter(activity,
					cityGroup.getStops());
			activity.cityIndex=index;
			activity.cityList.setAdapter(adapter);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {

	}
}
