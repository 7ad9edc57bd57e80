/*
 * Shows POI search results as name and address rows, keeping only the first AppState.searchRadius
 * stations of the given list. The constructor adds them to its own new list, so later changes to
 * the caller's list do not reach the rows. It then publishes the kept size in the static count.
 */
package com.ixdaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.g.StationInfo;

import java.util.ArrayList;
import java.util.List;

public final class PoiResultAdapter extends BaseAdapter {
	public List<StationInfo> results = new ArrayList<StationInfo>();
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Static, so all instances share it: the shown count of the result list. getCount reads each
	 * adapter's own results.
	 */
	public static int count;

	public PoiResultAdapter(Context context, List<StationInfo> list) {
		this.context = context;
		results = new ArrayList<StationInfo>();
		int tempCount = list.size();
		// With 25 stations and searchRadius 10, the first 10 are kept; with 6 stations, all 6 are
		// kept. When the sizes are equal, the second loop takes every item.
		if (tempCount < com.ixdaza.helper.AppState.searchRadius) {
			for (int i = 0; i < tempCount; i++) {
				StationInfo station = list.get(i);
				results.add(station);
			}
		} else {// 如果结果超过设定的搜周边结果条数，只显示设定条数的结果
			for (int i = 0; i < com.ixdaza.helper.AppState.searchRadius; i++) {
				StationInfo station = list.get(i);
				results.add(station);
			}
		}
		inflater = LayoutInflater.from(context);
		count = results.size();
	}

	public final int getCount() {
		return results.size();
	}

	public final Object getItem(int position) {
		return results.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		PoiViewHolder holder = null;
		View viewBase = null;
		// A position past the results returns convertView untouched, which may be null.
		if (results.size() > position) {
			if (convertView == null) {
				holder = new PoiViewHolder(this);
				viewBase = inflater.inflate(R.layout.result_item, null);
				holder.nameView = (TextView) viewBase
						.findViewById(R.id.poi_name);
				holder.addressView = (TextView) viewBase
						.findViewById(R.id.poi_address);
				viewBase.setTag(holder);
			} else {
				viewBase = convertView;
				holder = (PoiViewHolder) viewBase.getTag();
			}
			holder.nameView.setText(results.get(position).getLabel());
			String addressStr = results.get(position).getAddress();
			// A null address gets the placeholder without a period; an empty or whitespace-only
			// address gets the one ending in a period.
			if (addressStr != null) {
				if ("".equals(addressStr.trim())) {
					addressStr = "暂无地址信息.";
				}
			} else {
				addressStr = "暂无地址信息";
			}
			holder.addressView.setText(addressStr);

		} else {
			viewBase = convertView;
		}
		return viewBase;
	}
}
