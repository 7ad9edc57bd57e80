/*
 * An AsyncTask whose background step does nothing, so its only effect is onPostExecute on the UI
 * thread. That step switches SearchLineActivity to the roadline layout and binds the start and end
 * fields and the start, end, drive, bus, route and cutover buttons to listeners the activity
 * already holds. It marks the travel mode chosen by AppState.mapLevel, wires the transparent view,
 * and finally creates the activity's BusLineListTask helper.
 */
package com.ixdaza.MapInterface;

import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;

final class RoadLineTask extends AsyncTask<Object, Object, Object> {

	/**
	 * The activity whose views and listener fields this task fills in. It must already hold every
	 * listener referenced below.
	 */
	private SearchLineActivity lineActivity;

	RoadLineTask(final SearchLineActivity lineActivity) {
		this.lineActivity = lineActivity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {

		return null;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// doInBackground always returns null, so the Void cast cannot fail.
		super.onPostExecute((Void) result);
		// This must come first, because every findViewById below searches the newly set layout;
		// before it, the lookups would find nothing and return null.
		lineActivity.setContentView(R.layout.roadline);
		AppState.userId = AppConstants.pathLineActivityName;
		lineActivity.startPointText = (EditText) lineActivity
				.findViewById(R.id.startPoint);
		// The start field defaults to the my_local2 string and is replaced by AppState.startCity
		// when that is non-empty. startCity must not be null, because equals is called on it.
		lineActivity.startPointText.setText(lineActivity.getResources()
				.getString(R.string.my_local2));
		if (!AppState.startCity.equals("")) {
			lineActivity.startPointText.setText(AppState.startCity);
		}
		lineActivity.startPointText.setOnKeyListener(lineActivity.startKeyListener);
		lineActivity.startPointText.setTextColor(lineActivity.getResources().getColor(
				R.color.color_black));
		lineActivity.endPointText = (EditText) lineActivity
				.findViewById(R.id.endPoint);
		lineActivity.endPointText.setText(AppState.endCity);
		lineActivity.endPointText.setOnKeyListener(lineActivity.endKeyListener);
		lineActivity.startButton = (Button) lineActivity
				.findViewById(R.id.startBtn);
		lineActivity.startButton.setOnClickListener(lineActivity.startClickListener);
		lineActivity.startButton.setOnTouchListener(lineActivity.startTouchListener);
		lineActivity.endButton = (Button) lineActivity
				.findViewById(R.id.endBtn);
		lineActivity.endButton.setOnClickListener(lineActivity.endClickListener);
		lineActivity.endButton.setOnTouchListener(lineActivity.endTouchListener);
		lineActivity.driveButton = (Button) lineActivity
				.findViewById(R.id.driveBtn);
		lineActivity.busButton = (Button) lineActivity
				.findViewById(R.id.busBtn);
		// mapLevel 1 highlights the bus button and 2 highlights drive. Any other value keeps the
		// backgrounds from the layout.
		if (AppState.mapLevel == 1) {
			lineActivity.busButton.setBackgroundDrawable(lineActivity
					.getResources().getDrawable(R.drawable.bus_selected));
			lineActivity.driveButton.setBackgroundDrawable(lineActivity.getResources()
					.getDrawable(R.drawable.drive));
		} else if (AppState.mapLevel == 2) {
			lineActivity.busButton.setBackgroundDrawable(lineActivity.getResources()
					.getDrawable(R.drawable.bus));
			lineActivity.driveButton.setBackgroundDrawable(lineActivity
					.getResources().getDrawable(R.drawable.drive_selected));
		}
		lineActivity.driveButton.setOnClickListener(lineActivity.driveClickListener);
		lineActivity.busButton.setOnClickListener(lineActivity.busClickListener);
		lineActivity.roadLineButton = (Button) lineActivity
				.findViewById(R.id.roadLindBtn);
		lineActivity.roadLineButton.setOnClickListener(lineActivity.roadLineClickListener);
		lineActivity.roadLineButton.setOnTouchListener(lineActivity.roadLineTouchListener);
		lineActivity.cutoverButton = (Button) lineActivity
				.findViewById(R.id.cutoverBtn);
		lineActivity.cutoverButton
				.setOnClickListener(lineActivity.cutoverClickListener);
		lineActivity.cutoverButton.setOnTouchListener(lineActivity.cutoverTouchListener);
		// 是个transparent view
		lineActivity.transparentTextView = (TextView) lineActivity
				.findViewById(R.id.transparent_tv);
		lineActivity.transparentTextView.setOnClickListener(lineActivity.transparentClickListener);
		// The helper is created only after every view is bound.
		lineActivity.helper = new BusLineListTask(lineActivity);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
