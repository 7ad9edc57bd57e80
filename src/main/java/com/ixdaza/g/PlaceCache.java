/*
 * Static lookup tables keyed by place code. The getters read CityItem entries from places, so
 * callers must pass a code that is present there. Coordinates come back as {longitude, latitude}.
 */
package com.ixdaza.g;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PlaceCache {
	/**
	 * Access-ordered LinkedHashMap (third argument true), so each get moves the entry to the end.
	 */
	private static Map recentCache = new LinkedHashMap(40, 0.75F, true);
	public static Map places = new HashMap();
	public static Map placeIndex = new HashMap();

	public static String getPlaceName(String code) {
		CityItem item = (CityItem) places.get(code);
		return item.name;
	}

	public static double[] getPlaceCoordinates(String code) {
		CityItem item = (CityItem) places.get(code);
		// Throws NumberFormatException if either stored string is not a parsable double.
		return new double[] { Double.parseDouble(item.longitude),
				Double.parseDouble(item.latitude) };
	}
}
