/*
 * Reads and appends plain text files of place names: favorite names from the favorites file, the
 * distinct lines of any file, and name lists appended to a file with placeholder and blank entries
 * dropped. Each method catches its own I/O errors and returns whatever it gathered before the
 * failure.
 */
package com.ixdaza.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class TextFiles {

	/**
	 * Keeps the text before the first '^' and skips lines without one. The result is the list
	 * of these names, empty when the file is missing.
	 */
	public static List<String> readFavorites() {
		String fileName = "/sdcard/ixdaza/favorites/favorite.txt";
		List<String> res = new ArrayList<String>();
		File file = new File(fileName);
		// This only logs; execution continues, the FileReader below throws, and the catch turns
		// that into the empty result.
		if (!file.exists()) {
			System.err.println(new StringBuilder("Can't Find ").append(fileName)
					.toString());
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			while ((line = reader.readLine()) != null) {
				if (line.indexOf("^") != -1) {
					res.add(line.substring(0, line.indexOf("^")));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.getStackTrace();
		}
		return res;
	}

	public static Set readLines(String textpath) {
		InputStreamReader isr = null;
		BufferedReader br = null;
		// A TreeSet drops duplicate lines and returns them in natural string order, not file
		// order; an error partway through keeps the lines read before it.
		Set<String> res = new TreeSet<String>();
		try {
			isr = new InputStreamReader(new FileInputStream(textpath));
			br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				res.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (br != null)
					br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * FileWriter opens in append mode, and path is joined to fname without a separator, so path
	 * must end with one; a null array writes nothing and creates no directory.
	 */
	public static void writeLines(String[] locNames, String path, String fname) {
		try {
			if (locNames != null) {
				File dir = new File(path);
				if (!dir.exists())
					dir.mkdirs();
				FileWriter writer = new FileWriter(new File(new StringBuilder(path)
						.append(fname).toString()), true);
				for (int i = 0; i < locNames.length; i++) {
					// The three fixed labels and blank names are skipped, so only real place names
					// are appended, one per line.
					if (locNames[i].equals("我当前的位置")
							|| locNames[i].equals("我的位置")
							|| locNames[i].equals("地图上的点")) {
						continue;
					} else if (locNames[i].trim().equals("")) {
						continue;
					}
					writer.write(new StringBuilder(String.valueOf(locNames[i]))
							.append("\n").toString());
				}
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
