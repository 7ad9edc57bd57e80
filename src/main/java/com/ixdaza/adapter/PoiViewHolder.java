/*
 * Caches a result row's name and address views for reuse on recycling.
 */
package com.ixdaza.adapter;

import android.widget.TextView;

final class PoiViewHolder {
	public TextView nameView;
	public TextView addressView;

	private PoiResultAdapter adapter;

	PoiViewHolder(PoiResultAdapter adapter) {
		this.adapter = adapter;
	}
}
