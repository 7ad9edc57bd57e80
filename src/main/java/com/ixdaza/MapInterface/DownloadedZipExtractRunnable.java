/*
 * Unpacks one downloaded offline package, /sdcard/ixdaza/zip/<zipName>.zip, into
 * /sdcard/ixdaza/imgindex/. It then refreshes DownLoadActivity's view and deletes the package from
 * the zip folder.
 */
package com.ixdaza.MapInterface;

import com.ixdaza.helper.ZipExtractor;

import java.io.File;

final class DownloadedZipExtractRunnable implements Runnable {
	private DownloadProgressHandler downloader;
	private final String zipName;

	DownloadedZipExtractRunnable(DownloadProgressHandler handler, String name) {
		this.downloader = handler;
		this.zipName = name;
	}

	@Override
	public final void run() {
		try {
			File zipDir = new File("/sdcard/ixdaza/zip/");
			new ZipExtractor();
			// Any exception skips the refresh and the delete, so a failed extraction leaves the
			// zip in place.
			ZipExtractor.extract((new StringBuilder("/sdcard/ixdaza/zip/"))
					.append(this.zipName).append(".zip").toString(), "/sdcard/ixdaza/imgindex/");
			// The refresh comes before the delete, so an exception from refreshView also leaves
			// the zip on the card.
			DownLoadActivity.refreshView();
			DownLoadActivity.deleteZipFile(zipDir, this.zipName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
