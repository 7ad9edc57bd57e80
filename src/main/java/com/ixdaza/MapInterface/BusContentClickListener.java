package com.ixdaza.MapInterface;

import android.view.View;

/**
 * Click listener for bus route detail items; clicks are ignored. 
 */
final class BusContentClickListener 
	implements View.OnClickListener {
	private SearchBusContentActivity activity;
	
	BusContentClickListener(SearchBusContentActivity activity){
		this.activity = activity;
	}

	/**
	 * Empty: clicks on detail items have no effect.
	 */
	@Override
	public final void onClick(View v) {
	}
}
