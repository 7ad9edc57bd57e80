/*
 * Stops an APK download from a dialog button. It closes the dialog, raises ApkDownloader's shared
 * cancelled flag, closes the downloader's streams and puts the app into offline mode.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

import com.ixdaza.ToIxdaza.ApkDownloader;

final class BreakClickListener implements DialogInterface.OnClickListener {
	private UpdateCheckTask downloadTask;

	BreakClickListener(UpdateCheckTask task) {
		this.downloadTask = task;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		ApkDownloader.cancelled = true;
		String breakMessage = "-----------manualbreak" + ApkDownloader.cancelled;
		ApkDownloader.closeStreams();
		// Offline mode also makes ResponseParser.handleCode50 ignore ##50 replies.
		mapIndex.isOfflineMode = true;
	}
}
