/*
 * Turns server replies into messages for UI handlers. Each reply is an ImageData whose name
 * carries a request code such as ##14 and whose data holds the body. splitFields cuts the body at
 * '^' bytes, with a limit chosen by the code. Each handleCodeNN method checks the name prefix,
 * takes one field, updates shared AppState or MapOverlayLayout values and passes the text to a
 * handler picked from AppState.startName and endName. Most parse failures are caught and printed,
 * so a bad reply is dropped. splitFields also consumes mapIndex.lastPromptVersion, so the order of
 * calls matters for ##14, ##15 and ##66 replies.
 */
package com.ixdaza.MapInterface;

import android.content.Context;
import android.os.Message;

import com.ixdaza.helper.AppConstants;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TextUtils2;
import com.ixdaza.g.ImageData;
import com.ixdaza.mapview.MapOverlayLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class ResponseParser {
	private static Context appContext = null;

	/**
	 * Returns the number of pages needed for total items at pageSize per page, never less than 1.
	 * 25 with 10 gives 3, 20 with 10 gives 2, and 0 or any total up to pageSize gives 1. A
	 * pageSize of 0 with a positive total throws ArithmeticException.
	 */
	private static int divideRoundUp(int total, int pageSize) {
		return total <= pageSize ? 1 : (total % pageSize == 0 ? total / pageSize : total / pageSize + 1);
	}

	// Splits the response on '^' (94), stopping after the number of separators expected for the request code
	public static List splitFields(byte[] bytes, String code) {
		int separatorCount = 0;
		List fields = new ArrayList();
		int maxSeparators;
		// Codes are matched anywhere in the string with indexOf. The limit is how many '^' bytes
		// are cut before the rest is kept whole; ##12 allows 6 cuts, so up to 7 fields.
		if (code.indexOf("##12") != -1) {
			maxSeparators = 6;
		} else if (code.indexOf("##20") != -1) {
			maxSeparators = 1;
		} else if (code.indexOf("##50") != -1) {
			maxSeparators = 3;
		} else if (code.indexOf("##18") != -1) {
			maxSeparators = 2;
		} else if (code.indexOf("##19") != -1) {
			maxSeparators = 3;
		} else if (code.indexOf("##14") == -1 && code.indexOf("##15") == -1 && code.indexOf("##66") == -1) {
			if (code.indexOf("##67") != -1) {
				maxSeparators = 1;
			} else {
				maxSeparators = 0;
			}
		} else {
			// For ##14, ##15 and ##66, a non-empty lastPromptVersion gives limit 1 and is then
			// cleared, so only the next such reply uses it. Otherwise the limit is 3.
			maxSeparators = !mapIndex.lastPromptVersion.equals("") ? 1 : 3;
			if (!mapIndex.lastPromptVersion.equals("")) {
				mapIndex.lastPromptVersion = "";
				maxSeparators = 1;
			}
		}

		// start marks the first byte of the field being read.
		int start = 0;
		for (int pos = 0; pos < bytes.length; ++pos) {
			if (bytes[pos] == 94) {
				++separatorCount;
				fields.add(TextUtils2.copyRange(bytes, start, pos - start));
				start = pos + 1;
			}

			// The limit is checked after each byte, so with limit 1 the body "a^b^c" yields "a"
			// and then "b^c" as the last field.
			if (separatorCount == maxSeparators) {
				break;
			}
		}

		// The tail after the last cut is always added. The list therefore has at least one entry,
		// even for an empty body, and for a positive limit at most limit + 1 entries.
		fields.add(TextUtils2.copyRange(bytes, start, bytes.length - start));
		return fields;
	}

	/**
	 * Handles ##14 replies: field 1 is a result count and field 3 is the text. The count is capped
	 * at 100 and turned into a page count with AppState.searchRadius as the page size, so 250
	 * results at 10 per page gives 100 and then 10 pages. Only NullPointerException is caught, so
	 * a non-numeric count escapes as NumberFormatException.
	 */
	public static void handleCode14(ImageData response) {
		// Only names that begin with the code are handled.
		if (response.name.indexOf("##14") == 0) {
			try {
				List fields = splitFields(response.data, "##14");
				// Fewer than four fields means no result to show.
				if (fields.size() <= 3) {
					AppState.isFavoriteOpen = true;
				} else {
					String text = new String((byte[]) fields.get(3));
					AppState.routeType = Integer.parseInt(new String((byte[]) fields.get(1)));
					if (AppState.routeType > 100) {
						AppState.routeType = 100;
					}

					AppState.busType = divideRoundUp(AppState.routeType, AppState.searchRadius);
					Message message = Message.obtain();
					message.obj = text;
					// The text goes to the search-line list when startName is pathLineAction.
					// Otherwise endName picks the kind-search handler, the page-turn handler or
					// the default result handler.
					if (AppState.startName.equals(AppConstants.pathLineAction)) {
						SearchLineActivity.searchListHandler.sendMessage(message);
					} else if (AppState.endName.equals(AppConstants.searchKind)) {
						MapOverlayLayout.poiSearchHandler.sendMessage(message);
					} else if (AppState.endName.equals(AppConstants.searchPageTurn)) {
						MapOverlayLayout.searchResultHandler.sendMessage(message);
					} else {
						MapOverlayLayout.searchResultHandler2.sendMessage(message);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Follows the same steps as handleCode14 for ##15 replies, with the same field positions, cap
	 * and choice of handler.
	 */
	public static void handleCode15(ImageData response) {
		if (response.name.indexOf("##15") == 0) {
			try {
				List fields = splitFields(response.data, "##15");
				if (fields.size() <= 3) {
					AppState.isFavoriteOpen = true;
				} else {
					String text = new String((byte[]) fields.get(3));
					AppState.routeType = Integer.parseInt(new String((byte[]) fields.get(1)));
					if (AppState.routeType > 100) {
						AppState.routeType = 100;
					}

					AppState.busType = divideRoundUp(AppState.routeType, AppState.searchRadius);
					Message message = Message.obtain();
					message.obj = text;
					if (AppState.startName.equals(AppConstants.pathLineAction)) {
						SearchLineActivity.searchListHandler.sendMessage(message);
					} else if (AppState.endName.equals(AppConstants.searchKind)) {
						MapOverlayLayout.poiSearchHandler.sendMessage(message);
					} else if (AppState.endName.equals(AppConstants.searchPageTurn)) {
						MapOverlayLayout.searchResultHandler.sendMessage(message);
					} else {
						MapOverlayLayout.searchResultHandler2.sendMessage(message);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles ##18 replies, split at most twice, taking field 2 as the text. Fewer than three
	 * fields sets the empty-result flags without telling any handler. A text starting with '$'
	 * sets the same flags and notifies nullResultHandler.
	 */
	public static void handleCode18(ImageData response) {
		if (response.name.indexOf("##18") == 0) {
			try {
				List fields = splitFields(response.data, "##18");
				if (fields.size() < 3) {
					AppState.isFavoriteOpen = true;
					AppState.isSearchOpen = false;
					AppState.walkingMode = true;
				} else {
					String text = new String((byte[]) fields.get(2));
					if (text.startsWith("$")) {
						AppState.isFavoriteOpen = true;
						AppState.isSearchOpen = false;
						AppState.walkingMode = true;
						Message emptyMessage = Message.obtain();
						MapOverlayLayout.nullResultHandler.sendMessage(emptyMessage);
					} else {
						Message message = Message.obtain();
						message.obj = text;
						// handleMessage runs the handler at once on the calling thread, unlike
						// sendMessage, which queues the message on the handler's looper.
						SearchLineActivity.routeResultHandler.handleMessage(message);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Handles ##19 replies, taking field 3 as the text. A text whose first character is '0' and
	 * whose third is '$', such as "01$", counts as no result. A '0'-led text under three
	 * characters, or fewer than four fields, throws IndexOutOfBoundsException, which is caught and
	 * the reply dropped.
	 */
	public static void handleCode19(ImageData response) {
		try {
			if (response.name.indexOf("##19") == 0) {
				List fields = splitFields(response.data, "##19");
				try {
					String text = new String((byte[]) fields.get(3));
					if (text.startsWith("0") && text.substring(2, 3).equals("$")) {
						AppState.isFavoriteOpen = true;
						AppState.isSearchOpen = false;
						AppState.walkingMode = true;
						Message emptyMessage = Message.obtain();
						MapOverlayLayout.nullResultHandler.sendMessage(emptyMessage);
					} else {
						Message message = Message.obtain();
						message.obj = text;
						SearchLineActivity.routeResultHandler.handleMessage(message);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles ##50 replies unless mapIndex.isOfflineMode is set, which BreakClickListener does.
	 * Field 3 is passed to updateHandler as the raw byte array, not as a String.
	 */
	public static void handleCode50(ImageData response) {
		try {
			if (response.name.indexOf("##50") == 0) {
				if (!mapIndex.isOfflineMode) {
					List fields = splitFields(response.data, "##50");
					Message message = Message.obtain();
					message.obj = fields.get(3);
					mapIndex.updateHandler.handleMessage(message);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes no name check: the whole body is decoded as UTF-8 and passed straight to
	 * versionReplyHandler. The other handlers build their Strings with the platform default
	 * charset instead.
	 */
	public static void handleText(ImageData response) {
		try {
			try {
				String text = new String(response.data, "UTF-8");
				Message message = Message.obtain();
				message.obj = text;
				mapIndex.versionReplyHandler.handleMessage(message);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles ##66 replies, taking field 1 as the text. With limit 1 that field is everything
	 * after the first '^'; with limit 3 it is only the second field. If neither startName nor
	 * endName matches, the text is dropped. For endName searchKind the text goes to
	 * routeResultHandler, not to poiSearchHandler as in handleCode14.
	 */
	public static void handleCode66(ImageData response) {
		if (response.name.indexOf("##66") == 0) {
			try {
				List fields = splitFields(response.data, "##66");
				String text = new String((byte[]) fields.get(1));
				Message message = Message.obtain();
				message.obj = text;
				if (AppState.startName.equals(AppConstants.pathLineAction)) {
					SearchLineActivity.searchListHandler.sendMessage(message);
				} else if (AppState.endName.equals(AppConstants.searchKind)) {
					MapOverlayLayout.routeResultHandler.sendMessage(message);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Makes no name check. The "##67" split keeps everything after the first '^' in field 1, which
	 * is then split into x and y, e.g. "121.47^31.23". A value under three characters or a missing
	 * y keeps the previous coordinates; a value that is no number is caught where it is parsed.
	 */
	public static void handleCoordinates(ImageData response) {
		try {
			List fields = splitFields(response.data, "##67");
			// split takes a regular expression, so '^' has to be escaped.
			String[] parts = (new String((byte[]) fields.get(1))).split("\\^");
			String x = parts[0];
			String y = parts[1];
			if (x.length() >= 3 && y.length() >= 3) {
				// Longitude is stored before latitude is parsed, so if y fails to parse, the new x
				// stays in place.
				MapOverlayLayout.savedLongitude = Double.parseDouble(x);
				MapOverlayLayout.savedLatitude = Double.parseDouble(y);
			}
		} catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
			e.printStackTrace();
		}

	}
}
