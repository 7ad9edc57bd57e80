/*
 * Polls every 100 ms and sets progressDialog to lastUpdateTime as a percentage of lastCheckTime.
 * It stops once lastUpdateTime is positive and has reached lastCheckTime; an interrupt cancels the
 * dialog instead.
 */
package com.ixdaza.MapInterface;

final class ProgressThread2 extends Thread {

	private UpdateConfirmListener task;

	ProgressThread2(final UpdateConfirmListener progressTask) {
		task = progressTask;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				int percent;
				// This guard avoids dividing by zero before lastCheckTime is known. For example,
				// 250 of 1000 gives 25.
				if (mapIndex.lastCheckTime > 0) {
					percent = (int) (mapIndex.lastUpdateTime
							/ (mapIndex.lastCheckTime * 1.0) * 100);
					mapIndex.progressDialog.setProgress(percent);
				}
				if (mapIndex.lastUpdateTime > 0
						&& (mapIndex.lastUpdateTime >= mapIndex.lastCheckTime)) {
					break;
				} else {
					Thread.sleep(100);
				}
			}
		} catch (final InterruptedException e) {
			mapIndex.progressDialog.cancel();
		}
	}
}
