/*
 * Handles a tap in ChangeCityActivity's city list. It reads the tapped CityItem from the adapter
 * and shows its name after the current-city label. It copies the activity's cityIndex into
 * mapIndex, finishes the activity, and passes the city in one Message to positionHandler and then
 * to clearInputHandler.
 */
package com.ixdaza.MapInterface;

import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ixdaza.g.CityItem;

final class CityItemClickListener implements AdapterView.OnItemClickListener {
	private ChangeCityActivity activity;

	CityItemClickListener(ChangeCityActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onItemClick(AdapterView<?> a, View v, int index, long id) {
			CityItem city = (CityItem) ((Adapter) a.getAdapter())
					.getItem(index);
			activity.cityNameView.setText(new StringBuilder(activity.getResources().getString(
					R.string.curr_city)).append(city.name).toString());
			// cityIndex is the group index that CitySelectedListener stores when the group
			// selection changes. The row index of this tap is not stored.
			mapIndex.cityIndex = activity.cityIndex;

			// Message.obtain takes a pooled message. The city travels in obj to both receivers.
			Message msg = Message.obtain();
			msg.obj = city;

			// The activity finishes first. positionHandler handles the message directly on this
			// thread, and the same Message is then queued to clearInputHandler.
			activity.finish();
			com.ixdaza.mapview.MapOverlayLayout.positionHandler.handleMessage(msg);
		
			NewSearchActivity.mapSelectName=city.name;
			SearchLineActivity.clearInputHandler.sendMessage(msg);

	
	}
}
