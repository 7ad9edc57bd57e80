/*
 * Serves four fixed option rows, built once in the constructor in this order: my_local,
 * point_in_map, my_favorite and my_history. Positions 0 to 3 map to those options. getView reuses
 * any recycled row and rebinds its single TextView.
 */
package com.ixdaza.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdaza.MapInterface.R;

import java.util.ArrayList;

public final class OptionListAdapter extends BaseAdapter {
	private final ArrayList options = new ArrayList();
	private final LayoutInflater inflater;

	public OptionListAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resources = context.getResources();
		options.add(new OptionItem(this, resources, R.string.my_local));
		options.add(new OptionItem(this, resources, R.string.point_in_map));
		options.add(new OptionItem(this, resources, R.string.my_favorite));
		options.add(new OptionItem(this, resources, R.string.my_history));
	}

	public final int getCount() {
		return options.size();
	}

	public final Object getItem(int position) {
		return options.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		OptionItem option = (OptionItem) getItem(position);
		// Inflating with parent and false takes layout params from the list without attaching the
		// row, since the adapter view attaches it itself.
		View view = convertView != null ? convertView : inflater.inflate(
				R.layout.option_list_item, parent, false);
		((TextView) view.findViewById(R.id.start_item)).setTag(option);
		((TextView) view.findViewById(R.id.start_item)).setText(option.label);
		((TextView) view.findViewById(R.id.start_item)).setCompoundDrawablesWithIntrinsicBounds(
				null, null, null, null);
		return view;
	}

}
