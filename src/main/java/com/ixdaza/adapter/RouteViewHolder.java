/*
 * Caches a route row's icon and text views so recycled rows skip findViewById.
 */
package com.ixdaza.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class RouteViewHolder {
	public TextView textView;
	public ImageView iconView;
	
	private RouteLineAdapter adapter;

	RouteViewHolder(RouteLineAdapter adapter) {
		this.adapter = adapter;
	}
}
