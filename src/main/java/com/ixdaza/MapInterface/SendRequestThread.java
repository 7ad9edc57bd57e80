/*
 * Runs ZipDownloader.downloadFile with the request string on its own thread, then sleeps 100 ms.
 * An InterruptedException is caught and printed.
 */
package com.ixdaza.MapInterface;

import com.ixdaza.ToIxdaza.ZipDownloader;

final class SendRequestThread extends Thread {

	private DownloadTouchListener host;
	private final String request;

	SendRequestThread(DownloadTouchListener host, String request) {
		this.host = host;
		this.request = request;
	}

	@Override
	public final void run() {
		try {
			ZipDownloader.downloadFile(request);
			Thread.sleep(100);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
