/*
 * When a message carrying the APK bytes arrives, closes the progress dialog, writes the bytes to a
 * fixed path on external storage and then asks MoreActivity to install that file; any I/O failure
 * is only printed.
 */
package com.ixdaza.MapInterface;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the downloaded APK and starts its installation
 * 
 */
final class ApkDownloadHandler2 extends Handler {
	/**
	 * The constructor
	 * 
	 */
	ApkDownloadHandler2() {
	}

	@Override
	public final void handleMessage(Message msg) {
		MoreActivity.progressDialog.dismiss();
		// Switches MoreActivity's clean page to the info page before the bytes are handled, so
		// this happens even if the write fails.
		MoreActivity.cleanPage = MoreActivity.infoPage;
		byte[] res = (byte[]) msg.obj;

		File file = null;
		FileOutputStream outputStream = null;
		try {
			File dir = new File("/sdcard/ixdaza/");
			// mkdirs makes any missing parent folders too, so the FileOutputStream below can
			// create the file.
			if (!dir.exists())
				dir.mkdirs();
			file = new File("/sdcard/ixdaza/ixdaza.apk");
			outputStream = new FileOutputStream(file);
			outputStream.write(res);			
			// Runs only when the write succeeds; an IOException skips the install.
			MoreActivity.installApk(file);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
