/*
 * Shows the pending POI matches in SearchLineActivity.pendingList as a choice list. When one is
 * picked, the chosen StationInfo becomes the route start or end, according to currentPoint. Its
 * label is copied into AppState, the matching text field and the stored location name. The dialog
 * then opens WaitActivity with a message picked by mapLevel and asks the activity to search the
 * route between the two field texts. create must be called before the dialog shows, with a
 * SearchLineActivity as the context.
 */
package com.ixdaza.h;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.WaitActivity;
import com.ixdaza.adapter.PoiResultAdapter;
import com.ixdaza.g.StationInfo;
import com.ixdaza.helper.AppState;

public final class LineSelectDialog implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private Context context;
	private AlertDialog dialog;
	private PoiResultAdapter adapter;

	public final Dialog create(Context context) {
		this.context = context;
		adapter = new PoiResultAdapter(this.context,
				SearchLineActivity.pendingList);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);

		if (SearchLineActivity.currentPoint.equals("START"))
			builder.setTitle("您是不是要找(起点选项):");
		else if (SearchLineActivity.currentPoint.equals("END"))
			builder.setTitle("您是不是要找(终点选项):");
		builder.setAdapter(adapter, this);
		dialog = builder.create();
		dialog.setOnCancelListener(this);

		return dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.dialog.dismiss();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
		// which is the tapped row's position in the adapter built from pendingList, so it indexes
		// that same list.
		StationInfo item = (StationInfo) adapter.getItem(which);

		// A currentPoint other than "START" or "END" changes no endpoint, but the route search
		// below still runs with the current field texts.
		if (SearchLineActivity.currentPoint.equals("START")) {
			AppState.routeStart = item;
			AppState.startCity = item.getLabel();
			SearchLineActivity.startPointText.setText(AppState.startCity);
			SearchLineActivity.startLocationName = AppState.startCity;
		} else if (SearchLineActivity.currentPoint.equals("END")) {
			AppState.routeEnd = item;
			AppState.endCity = item.getLabel();
			SearchLineActivity.endPointText.setText(AppState.endCity);
			SearchLineActivity.endLocationName = AppState.endCity;
		}
		AppState.walkingMode = false;

		Intent intent = new Intent(context, WaitActivity.class);
		// mapLevel 1 picks the bus-line message and 2 the drive-line message; any other value
		// sends an empty string under "key".
		String mode = "";
		if (AppState.mapLevel == 1)
			mode = context.getResources().getString(R.string.get_busline);
		else if (AppState.mapLevel == 2) {
			mode = context.getResources().getString(R.string.get_driveline);
		}
		intent.putExtra("key", mode);
		// The wait screen is requested before searchRoute is called. The search takes both field
		// texts, so the label just set becomes that endpoint's query.
		context.startActivity(intent);
		((SearchLineActivity) context).searchRoute(SearchLineActivity.startPointText.getText().toString(),
                SearchLineActivity.endPointText.getText().toString());
	}
}
