/*
 * Handles the dialog button that stops an update download. It cancels the dialog, sets
 * ApkDownloader's cancelled flag, closes the downloader's streams and switches the map into
 * offline mode.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

import com.ixdaza.ToIxdaza.ApkDownloader;

final class CancelBreakListener implements android.content.DialogInterface.OnClickListener {

	private UpdateConfirmListener task;

	CancelBreakListener(final UpdateConfirmListener progressTask) {
		this.task = progressTask;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		ApkDownloader.cancelled = true;
		String breakMessage = "-----------manualbreak"
				+ ApkDownloader.cancelled;
		ApkDownloader.closeStreams();
		mapIndex.isOfflineMode = true;
	}

}
