/*
 * Lists the steps of a planned route, one row per LineInfo taken from the first SearchResult of
 * the given list. Other results are ignored, and the list must not be empty. Each bind picks a
 * text size from screen density and an icon from the step text. Rows are inflated from
 * drivelinelist or recycled with their RouteViewHolder tag.
 */
package com.ixdaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.LineInfo;
import com.ixdaza.g.SearchResult;

import java.util.List;

/***
 * 路径规划结果显示列表
 * 
 */
public final class RouteLineAdapter extends BaseAdapter {
	private List<SearchResult> sourceList;
	private List<LineInfo> items;
	private LayoutInflater inflater;
	private String lineText = null;

	public RouteLineAdapter(Context context, List<SearchResult> list) {
		sourceList = list;
		items = sourceList.get(0).getItems();
		inflater = LayoutInflater.from(context);
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	public final long getItemId(int position) {
		// Every row reports id 0, not its position.
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		RouteViewHolder holder = null;
		View viewBase = null;
		int textSize = 0;
		// Text is 14 up to 160 dpi and 18 above that; a 240 dpi screen gives 18.
		if (mapIndex.screenDensityDpi <= 120) {
			textSize = 14;
		} else if (mapIndex.screenDensityDpi > 120
				&& mapIndex.screenDensityDpi <= 160) {
			textSize = 14;
		} else if (mapIndex.screenDensityDpi > 160
				&& mapIndex.screenDensityDpi <= 240) {
			textSize = 18;
		} else if (mapIndex.screenDensityDpi > 240
				&& mapIndex.screenDensityDpi <= 320) {
			textSize = 18;
		} else if (mapIndex.screenDensityDpi > 320) {
			textSize = 18;
		}
		if (convertView == null) {
			holder = new RouteViewHolder(this);
			viewBase = inflater.inflate(R.layout.drivelinelist, null);
			holder.iconView = (ImageView) viewBase.findViewById(R.id.imageView);
			holder.textView = (TextView) viewBase
					.findViewById(R.id.line_plan_detail);

			viewBase.setTag(holder);
		} else {
			viewBase = convertView;
			holder = (RouteViewHolder) viewBase.getTag();
		}

		// lineText holds only the text of the most recently bound row.
		lineText = items.get(position).name;
		holder.textView.setText(lineText);
		holder.textView.setTextSize(textSize);

		// The turn checks come first, so a last step that mentions a turn keeps the turn icon. The
		// endpoint test holds only on the last position, where lineText already equals that item's
		// name. The background is set on every bind, so a recycled row never keeps an old icon.
		if (lineText.contains("左拐")) {
			holder.iconView.setBackgroundResource(R.drawable.plan_left);
		} else if (lineText.contains("右拐")) {
			holder.iconView.setBackgroundResource(R.drawable.plan_right);
		} else if (lineText.equals(items.get(this.getCount() - 1).name)
				&& position == this.getCount() - 1) {
			holder.iconView.setBackgroundResource(R.drawable.ra_ic_maps_indicator_endpoint_route);
		} else {
			holder.iconView.setBackgroundResource(R.drawable.plan_line);
		}

		return viewBase;
	}
}
