/*
 * Feeds the search category grid of NewSearchActivity. Its count comes from categoryNames. Each
 * cell shows the icon and the name stored at the same index.
 */
package com.ixdaza.MapInterface;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 新建样式SearchActivity适配器类
 */
final class NewSearchGridAdapter extends BaseAdapter {

	private NewSearchActivity activity;

	private Context context;

	public NewSearchGridAdapter(NewSearchActivity activity, Context context) {
		super();
		this.activity = activity;
		this.context = context;
	}

	/**
	 * categoryIcons must hold at least as many entries as categoryNames, or getView throws for the
	 * last positions.
	 */
	public final int getCount() {
		return activity.categoryNames.length;
	}

	/**
	 * Returns the boxed position itself, not a data object.
	 */
	public final Object getItem(int position) {
		return position;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused. The holder only
		// collects the views for the two assignments below.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.searchgridimg, null);
		GridItemHolder holder = new GridItemHolder(activity);
		holder.icon = (ImageView) (convertView.findViewById(R.id.searchIMG));
		holder.label = (TextView) (convertView.findViewById(R.id.searchText));

		holder.icon.setImageResource(activity.categoryIcons[position]);
		holder.label.setText(activity.categoryNames[position]);
		return convertView;
	}
}
