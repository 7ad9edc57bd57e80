/*
 * Backs a list of city names. Each row is inflated from city_item once, and its name TextView is
 * cached in a CityViewHolder stored as the view's tag, so a recycled row only needs its text
 * rebound. Every entry of the supplied list must be a CityItem, because getView casts each one to
 * read its name.
 */
package com.ixdaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.g.CityItem;

import java.util.List;

public final class CityListAdapter extends BaseAdapter {
	private List cities;
	private LayoutInflater inflater;

	public CityListAdapter(Context context, List list) {
		this.cities = list;
		inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		return cities.size();
	}

	public final Object getItem(int position) {
		return cities.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder = null;
		View viewBase = null;

		if (convertView == null) {
			holder = new CityViewHolder(this);
			viewBase = inflater.inflate(R.layout.city_item, null);
			holder.nameView = (TextView) viewBase.findViewById(R.id.city_name);

			viewBase.setTag(holder);
		} else {
			viewBase = convertView;
			// A recycled view must carry the holder tagged at inflation; anything else fails this
			// cast.
			holder = (CityViewHolder) viewBase.getTag();
		}
		holder.nameView.setText(((CityItem) cities.get(position)).name);

		return viewBase;
	}
}
