/*
 * Polls the shared mapIndex counters every 100 ms and shows lastUpdateTime as a percentage of
 * lastCheckTime on mapIndex.progressDialog. The thread returns once lastUpdateTime reaches
 * lastCheckTime, and an interrupt cancels the dialog.
 */
package com.ixdaza.MapInterface;

final class ProgressThread extends Thread {
	private UpdateCheckTask downloadTask;

	ProgressThread(UpdateCheckTask task) {
		this.downloadTask = task;
	}

	@Override
	public final void run() {
		try {
			while (true) {
				if (mapIndex.lastCheckTime > 0L) {
					// For example, 512 of 2048 gives 25. The update is skipped while lastCheckTime
					// is 0 or less.
					int percent = (int) ((double) mapIndex.lastUpdateTime
							/ ((double) mapIndex.lastCheckTime * 1.0D) * 100.0D);
					mapIndex.progressDialog.setProgress(percent);
				}

				// lastUpdateTime must be positive, so a run that starts with both counters at 0
				// keeps waiting.
				if (mapIndex.lastUpdateTime > 0L
						&& mapIndex.lastUpdateTime >= mapIndex.lastCheckTime) {
					return;
				}

				Thread.sleep(100L);
			}
		} catch (InterruptedException e) {
			mapIndex.progressDialog.cancel();
		}
	}
}
