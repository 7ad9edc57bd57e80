/*
 * Holds the splash screen for a timed delay on a background thread, then opens mapIndex and
 * finishes the splash activity. doInBackground spins on the clock in three loops of a quarter
 * delay each, and the loops share one start time. When cacheDirMissing is set, it resets that
 * start time and sends a drawable to StartActivity.startHandler. With delayMs 2000 the wait is
 * about 500 ms, or about 1000 ms plus the drawable load when the drawable is sent.
 */
package com.ixdaza.MapInterface;

import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;

final class SplashTask extends AsyncTask {
	private StartActivity activity;

	SplashTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		long start = System.currentTimeMillis();

		// Busy-wait for a quarter of the splash delay
		while (System.currentTimeMillis() - start <= (long) (this.activity.delayMs / 4)) {
			;
		}

		if (this.activity.cacheDirMissing) {
			// Restarting the clock here is what makes the next loop wait a further quarter of the
			// delay.
			start = System.currentTimeMillis();
			Drawable drawable = this.activity.getResources().getDrawable(R.drawable.avatar_unknown);
			Message message = Message.obtain();
			message.obj = drawable;
			StartActivity.startHandler.sendMessage(message);
		}

		while (System.currentTimeMillis() - start <= (long) (this.activity.delayMs / 4)) {
			;
		}

		// This loop uses the same start time as the loop before it, so it exits at once after that
		// loop ends.
		while (System.currentTimeMillis() - start <= (long) (this.activity.delayMs / 4)) {
			;
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground finishes, so the next activity is started and
		// the splash is finished there.
		super.onPostExecute((Void) result);
		Intent intent = new Intent();
		intent.setClass(this.activity, mapIndex.class);
		this.activity.startActivity(intent);
		this.activity.finish();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
