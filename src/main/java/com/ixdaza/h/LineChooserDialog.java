/*
 * Builds a list dialog for choosing where a route endpoint comes from. The title depends on
 * whether SearchLineActivity is picking the start or the end. create must run before the dialog
 * shows, because it stores the context and the item views that both callbacks use. Any click or
 * cancel dismisses the dialog and passes the stored views to ViewHelper.setViewsEnabled with true.
 * A click also empties the overlay, clears isSearchOpen, and then acts on the tapped row's
 * position.
 */
package com.ixdaza.h;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import com.ixdaza.MapInterface.FavListActivity;
import com.ixdaza.MapInterface.HistoryActivity;
import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.adapter.OptionListAdapter;
import com.ixdaza.mapview.MapOverlayLayout;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.ViewHelper;

import java.util.List;

public final class LineChooserDialog implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private Context context;
	private OptionListAdapter adapter;
	private AlertDialog dialog;
	private List items;

	private void closeDialog() {
		dialog.dismiss();
		ViewHelper.setViewsEnabled(items, true);
	}

	public final Dialog create(Context context, List items) {
		this.context = context;
		adapter = new OptionListAdapter(this.context);
		this.items = items;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// A currentPoint other than "START" or "END" leaves the dialog without a title.
		if (SearchLineActivity.currentPoint.equals("START"))
			builder.setTitle(context.getResources().getString(
					R.string.select_start_title));
		else if (SearchLineActivity.currentPoint.equals("END")) {
			builder.setTitle(context.getResources().getString(
					R.string.select_end_title));
		}

		builder.setAdapter(adapter, this);
		dialog = builder.create();
		dialog.setOnCancelListener(this);

		return dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		closeDialog();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		closeDialog();
		MapOverlayLayout.overlayTileView.removeAllViews();
		AppState.isSearchOpen = false;

		// Positions follow the adapter's row order. 0 hands an empty message to
		// myLocationTextHandler, 1 finishes the activity with isLocated set, and 2 and 3 open the
		// favourites and history screens. Any other position only does the common cleanup above.
		switch (which) {
		case 0:
			Message message = Message.obtain();
			// handleMessage is called directly rather than through sendMessage, so it runs at once
			// on this thread instead of being queued.
			SearchLineActivity.myLocationTextHandler.handleMessage(message);
			break;
		// Rows 1 to 3 cast context to Activity, so create must have been given an Activity.
		case 1:
			AppState.startName = "";
			AppState.isLocated = true;
			((Activity) context).finish();
			break;
		case 2:
			AppState.startName = "";
			Intent intent2 = new Intent(MapOverlayLayout.context,
					FavListActivity.class);
			((Activity) context).startActivity(intent2);
			break;
		case 3:
			AppState.startName = "";
			Intent intent1 = new Intent(MapOverlayLayout.context,
					HistoryActivity.class);
			((Activity) context).startActivity(intent1);
			break;
		}
	}
}
