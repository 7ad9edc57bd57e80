/*
 * Caches a city row's name view so rebinding skips findViewById.
 */
package com.ixdaza.adapter;

import android.widget.TextView;

final class CityViewHolder {
	public TextView nameView;

	private CityListAdapter adapter;

	CityViewHolder(CityListAdapter adapter) {
		this.adapter = adapter;
	}

}
