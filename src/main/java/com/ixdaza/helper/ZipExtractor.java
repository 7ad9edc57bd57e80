/*
 * Unpacks a zip archive of index data under dataPath and rewrites each entry's path on the way:
 * the part before a known index folder and the version folder are dropped, and the file name gets
 * a prefix. Entries that resolve outside the directory holding dataPath are skipped. Any exception
 * ends extraction and leaves the files already written in place.
 */
package com.ixdaza.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
	private boolean initialized = false;

	public static ArrayList extract(String zip, String dataPath) {
		ArrayList extracted = new ArrayList();
		try {
			FileInputStream fis = new FileInputStream(zip);
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry zipEntry = null;
			byte[] buffer = new byte[256];
			while (true) {
				zipEntry = zis.getNextEntry();

				if (zipEntry == null)
					break;

				String entryName = zipEntry.getName();
				// The three folder names are tried in order, the first match wins, and the path is
				// cut so that it starts at that name.
				if (entryName.indexOf("nwindex") != -1)
					entryName = entryName.substring(entryName
							.indexOf("nwindex"));
				else if (entryName.indexOf("poiindex") != -1)
					entryName = entryName.substring(entryName
							.indexOf("poiindex"));
				else if (entryName.indexOf("waindex") != -1)
					entryName = entryName.substring(entryName
							.indexOf("waindex"));
				// With indexVersion 20111020, the entry "x/nwindex/20111020/a/b.dat" becomes
				// "nwindex/a/b.dat" here and is then written as dataPath + "nwindex/a/l_b.dat".
				entryName = entryName.replaceAll(AppState.indexVersion + "/",
						"");
				// extracted files get an "l_" prefix on their file name
				String extracting_name = "l_"
						+ entryName.substring(entryName.lastIndexOf("/") + 1);
				String filePath = entryName.substring(0, entryName
						.lastIndexOf("/") + 1);
				extracting_name = filePath + extracting_name;
				// dataPath is prepended as a plain string, so it should end with a separator.
				entryName = dataPath + extracting_name;

				File file = new File(entryName);
				if (!isWithin(dataPath, file)) {
					zis.closeEntry();
					continue;
				}
				File parentFile = new File(file.getParentFile().getPath());
				int bytes;

				if (zipEntry.isDirectory()) {
					if (!file.exists())
						file.mkdirs();
					zis.closeEntry();
				} else {
					if (!parentFile.exists())
						parentFile.mkdirs();
					FileOutputStream fos = new FileOutputStream(file);
					while (true) {
						// Copies in 256-byte chunks until the entry's stream returns -1 at its
						// end.
						bytes = zis.read(buffer);
						if (bytes == -1)
							break;
						fos.write(buffer, 0, bytes);
					}
					zis.closeEntry();
					fos.close();
				}
			}
			fis.close();
			zis.close();
			return extracted;
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Extract error:" + e.getMessage());
			return extracted;
		}

	}

	private static boolean isWithin(String dataPath, File file)
			throws IOException {
		// The base is the canonical directory of dataPath up to its last '/', or the working
		// directory when there is none; the trailing separator keeps a sibling such as "data2"
		// from matching "data".
		String baseDir = dataPath.substring(0, dataPath.lastIndexOf('/') + 1);
		String base = new File(baseDir.length() == 0 ? "." : baseDir)
				.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
