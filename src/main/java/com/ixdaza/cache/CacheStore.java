/*
 * Turns tile bytes stored on the card into map images and labels. loadTile uses missingKeys to
 * check that every road and water data tile behind a display tile is stored. If so, drawTile
 * renders the tile with TileRenderer, caches the PNG in images and posts the bitmap to
 * TileMapView.tileLoadHandler; if not, the caller gets the keys still to fetch. loadPoi does the
 * same for labels, handing them through addLabels to TileRenderer.addLabelViews. All file access
 * goes through findTile, readFile and writeFile, and every member is static.
 */
package com.ixdaza.cache;

import android.graphics.Bitmap;
import android.os.Message;

import com.ixdaza.a.TileRenderer;
import com.ixdaza.g.LabelItem;
import com.ixdaza.g.MapLabel;
import com.ixdaza.helper.TileMath;
import com.ixdaza.mapview.TileMapView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's tile store and the glue between stored tile bytes and the screen.
 * <p>
 * Tiles the map server sends are kept as /sdcard/ixdaza/imgindex/&lt;dir&gt;/&lt;zoom&gt;/&lt;row_col&gt;
 * (dir nwindex = roads, waindex = water, poiindex = labels). Offline packages unpacked by
 * ZipExtractor lie in the same directories as l_&lt;row_col&gt;; a downloaded file is preferred. Small
 * key/value stores ("gps", "laccid") are /sdcard/ixdaza/&lt;dir&gt;/&lt;key&gt;.
 * </p>
 * Request keys handed back to TileLoader are "1&lt;level&gt;_row_col" (roads), "2&lt;level&gt;_row_col"
 * (water) and "&lt;zoom&gt;_row_col" (labels), the headers the server's records carry.
 */
public final class CacheStore {
	private static final String ROOT = "/sdcard/ixdaza/";
	private static final String TILE_ROOT = ROOT + "imgindex/";

	/** Rendered tiles (PNG with TileRenderer.padding on each side) by "zoom_row_col", newest 100. */
	private static Map images = Collections.synchronizedMap(new LinkedHashMap(16, 0.75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
			// Together with access order, this removes the least recently used entry as soon as a
			// 101st one is added.
			return size() > 100;
		}
	});

	/**
	 * Data level holding roads ("nw") or water ("wa") for a display zoom: 16 for 15..18, 14 for
	 * 13..14, 12 for 9..12, the zoom itself below. TileRenderer merges children up to 16 and cuts
	 * the level-16 parent at 17 and 18.
	 */
	public static int getLayerLevel(int zoom, String layer) {
		if (zoom >= 15) {
			return 16;
		}
		if (zoom >= 13) {
			return 14;
		}
		if (zoom >= 9) {
			return 12;
		}
		return zoom;
	}

	public static byte[] read(String key, String dir) {
		// Returns null when /sdcard/ixdaza/<dir>/<key> does not exist or cannot be read.
		return readFile(new File(ROOT + dir, key));
	}

	/**
	 * Replaces any earlier value for the key. A failed write is only printed, so the caller is not
	 * told.
	 */
	public static void write(String key, byte[] data, int zoom, String dir) {
		writeFile(new File(ROOT + dir, key), data);
	}

	/** Keeps a tile the server sent; name is "row_col" at zoom. */
	public static void saveTile(String name, byte[] data, int zoom, String dir) {
		writeFile(tileFile(dir, zoom, name), data);
	}

	public static void saveBlock(String name, byte[] data, int zoom, String dir) {
		saveTile(name, data, zoom, dir);
	}

	/**
	 * Draws the display tile when all its road and water data is stored and answers "ok";
	 * otherwise answers the comma list of keys still to fetch.
	 */
	public static String loadTile(String key, int zoom) {
		// Example: if only the water key k at level 16 is absent, the answer is "216_k,"; every
		// entry in the list ends with a comma.
		String missing = missingKeys(key, zoom);
		if (!missing.equals("")) {
			return missing;
		}
		drawTile(key, zoom, true);
		return "ok";
	}

	/** Redraws a tile after new data came; a partly stored tile is drawn but not kept. */
	public static void refreshTile(String key, int zoom) {
		int nwLevel = getLayerLevel(zoom, "nw");
		// For zooms up to 16 the condition always holds. At 17 and 18 the level-16 road parent
		// named by the first expanded key must be stored, or nothing is drawn.
		if (zoom <= nwLevel || findTile("nwindex", nwLevel, TileMath.expandTileKeys(key, zoom, nwLevel)[0]) != null) {
			drawTile(key, zoom, missingKeys(key, zoom).equals(""));
		}
	}

	/** The kept image of a drawn tile, or null. */
	public static byte[] loadTileBytes(String key, int zoom) {
		// With access order, this read also makes the entry the newest for eviction.
		return (byte[]) images.get(zoom + "_" + key);
	}

	/**
	 * Lays out the stored labels of a display tile into TileMapView.tileCache and has
	 * TileMapView.refreshHandler place them; answers "ok", or the key to fetch with ^poi^.
	 */
	public static String loadPoi(String key, int zoom) {
		byte[] data = readFile(findTile("poiindex", zoom, key));
		if (data == null) {
			// A missing label tile gives "<zoom>_<key>,", for example "15_3_4,".
			return zoom + "_" + key + ",";
		}
		Map tile = new HashMap();
		tile.put("data", data);
		// poi is set to "0,<length>" to cover the whole array that was read, for example "0,512"
		// for 512 bytes.
		tile.put("poi", "0," + data.length);
		tile.put("id", key);
		Map labels = new HashMap();
		TileRenderer.layoutPoiLabels(key, zoom, tile, labels);
		if (zoom % 2 == 0) {
			addLabels((List) labels.get(key), key, 0, 0, 0);
		} else {
			// Odd zooms lay labels out into the four next-level children; they are scaled back
			// into this tile's quarters.
			String[] rowCol = key.split("_");
			// Example: key "3_4" gives child rows 5 and 6 and columns 7 and 8, and child "6_8"
			// lands in the quarter at x 128, y 128.
			int row = Integer.parseInt(rowCol[0]) * 2 - 1;
			int col = Integer.parseInt(rowCol[1]) * 2 - 1;
			for (int y = 0; y < 2; y++) {
				for (int x = 0; x < 2; x++) {
					addLabels((List) labels.get((row + y) + "_" + (col + x)), key, x * 128, y * 128, 128);
				}
			}
		}
		// The message carries only the key; the labels have already gone to TileRenderer.
		Message msg = Message.obtain();
		msg.obj = key;
		TileMapView.refreshHandler.sendMessage(msg);
		return "ok";
	}

	public static void refreshPoiTile(String key, int zoom) {
		// Labels are laid out again only for keys that TileMapView.tileState still holds.
		if (TileMapView.tileState.get(key) != null) {
			loadPoi(key, zoom);
		}
	}

	/**
	 * Road keys are listed before water keys. An empty string means every needed tile is stored,
	 * either downloaded or offline.
	 */
	private static String missingKeys(String key, int zoom) {
		StringBuilder missing = new StringBuilder();
		int nwLevel = getLayerLevel(zoom, "nw");
		int waLevel = getLayerLevel(zoom, "wa");
		String[] nwKeys = TileMath.expandTileKeys(key, zoom, nwLevel);
		for (int i = 0; i < nwKeys.length; i++) {
			if (findTile("nwindex", nwLevel, nwKeys[i]) == null) {
				missing.append('1').append(nwLevel).append('_').append(nwKeys[i]).append(',');
			}
		}
		String[] waKeys = TileMath.expandTileKeys(key, zoom, waLevel);
		for (int i = 0; i < waKeys.length; i++) {
			if (findTile("waindex", waLevel, waKeys[i]) == null) {
				missing.append('2').append(waLevel).append('_').append(waKeys[i]).append(',');
			}
		}
		return missing.toString();
	}

	/**
	 * Renders the display tile from fresh maps of the stored tiles (renderTile replaces their
	 * bytes by parsed maps) and posts it to TileMapView.tileLoadHandler, which recycles it.
	 */
	private static void drawTile(String key, int zoom, boolean keep) {
		int nwLevel = getLayerLevel(zoom, "nw");
		int waLevel = getLayerLevel(zoom, "wa");
		// Only the first expanded key of each layer is passed as the base key. storedTiles
		// supplies each expanded key that exists, and absent keys are simply left out of its map.
		Bitmap bitmap = new TileRenderer().renderTile(key, TileMath.expandTileKeys(key, zoom, nwLevel)[0],
				storedTiles("nwindex", key, zoom, nwLevel), TileMath.expandTileKeys(key, zoom, waLevel)[0],
				storedTiles("waindex", key, zoom, waLevel), zoom);
		if (keep) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			images.put(zoom + "_" + key, png.toByteArray());
		}
		// The bitmap goes in icon and the key in text. The receiving handler recycles the bitmap,
		// so it must not be used here after sending.
		MapLabel label = new MapLabel();
		label.icon = bitmap;
		label.text = key;
		Message msg = Message.obtain();
		msg.obj = label;
		TileMapView.tileLoadHandler.sendMessage(msg);
	}

	private static Map storedTiles(String dir, String key, int zoom, int level) {
		Map tiles = new HashMap();
		String[] keys = TileMath.expandTileKeys(key, zoom, level);
		for (int i = 0; i < keys.length; i++) {
			// readFile returns null for a null file, so a key that is neither downloaded nor
			// offline is skipped.
			byte[] data = readFile(findTile(dir, level, keys[i]));
			if (data != null) {
				tiles.put(keys[i], data);
			}
		}
		return tiles;
	}

	/**
	 * Serialises laid-out labels into the record form TileRenderer.addLabelViews reads:
	 * key^len1_len2..^type^width^height^x^y^name^priority^PNG...
	 */
	private static void addLabels(List items, String key, int originX, int originY, int size) {
		// A child with no labels sends nothing to TileRenderer.
		if (items == null || items.size() == 0) {
			return;
		}
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		StringBuilder lengths = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			LabelItem item = (LabelItem) items.get(i);
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			// The header fields are joined by ^ and end with ^, followed by the PNG bytes. The
			// record's total length, header plus image, goes into lengths so the reader can split
			// records that have no separator.
			byte[] head = (item.type + "^" + item.width + "^" + item.height + "^" + item.x + "^" + item.y + "^"
					+ item.name + "^" + item.info + "^").getBytes(StandardCharsets.UTF_8);
			record.write(head, 0, head.length);
			item.bitmap.compress(Bitmap.CompressFormat.PNG, 100, record);
			// Example: records of 120 and 300 bytes give "120_300".
			lengths.append(i == 0 ? "" : "_").append(record.size());
			byte[] bytes = record.toByteArray();
			records.write(bytes, 0, bytes.length);
		}
		// The payload is "key^lengths^" followed by all records, for example "3_4^120_300^" and
		// then 420 bytes.
		byte[] head = (key + "^" + lengths + "^").getBytes(StandardCharsets.UTF_8);
		byte[] body = records.toByteArray();
		byte[] payload = new byte[head.length + body.length];
		System.arraycopy(head, 0, payload, 0, head.length);
		System.arraycopy(body, 0, payload, head.length, body.length);
		TileRenderer.addLabelViews(payload, key, originX, originY, size);
	}

	private static File tileFile(String dir, int zoom, String name) {
		return new File(TILE_ROOT + dir + "/" + zoom, name);
	}

	/** The downloaded tile, else the offline one (l_ prefix), else null. */
	private static File findTile(String dir, int zoom, String name) {
		File file = tileFile(dir, zoom, name);
		if (file.exists()) {
			return file;
		}
		file = tileFile(dir, zoom, "l_" + name);
		return file.exists() ? file : null;
	}

	private static byte[] readFile(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Written under a temporary name first, so readers never see half a file. */
	private static void writeFile(File file, byte[] data) {
		try {
			// Creates the tile folder on the first write for a directory and zoom.
			file.getParentFile().mkdirs();
			File part = new File(file.getPath() + ".part");
			FileOutputStream out = new FileOutputStream(part);
			out.write(data);
			out.close();
			part.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
