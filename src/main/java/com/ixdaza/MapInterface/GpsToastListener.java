/*
 * Writes a toggled flag to /sdcard/ixdaza/gpstoast.txt each time any item of a multi-choice dialog
 * is clicked. The flag lives in this listener and starts false. It flips on every click, whatever
 * item was hit and whatever isChecked is, so the first click writes "true" and the second writes
 * "false". The file is overwritten rather than appended to, and write errors are only printed.
 */
package com.ixdaza.MapInterface;

import android.content.DialogInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class GpsToastListener implements DialogInterface.OnMultiChoiceClickListener {
	private mapIndex mapActivity;
	private boolean checked;

	GpsToastListener(mapIndex activity) {
		this.mapActivity = activity;
		this.checked = false;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// The listener flips its own state instead of reading isChecked.
		this.checked = !this.checked;
		String value = String.valueOf(this.checked);
		FileWriter writer = null;

		try {
			File dir = new File("/sdcard/ixdaza/");
			if (!dir.exists()) {
				// The directory is created first because FileWriter cannot open a file whose
				// parent folder is missing.
				dir.mkdirs();
			}

			File file = new File((new StringBuilder(String.valueOf("/sdcard/ixdaza/"))).append("gpstoast.txt")
					.toString());
			// Passing append=false replaces the value written earlier.
			writer = new FileWriter(file, false);
			writer.write(value);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// writer stays null if opening the file failed, so close is only tried on a writer
			// that was opened.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
