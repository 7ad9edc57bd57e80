/*
 * Holds the application's mutable global state as public static fields shared by activities and
 * map views: route endpoints and names, search parameters and results, map and UI flags, traffic
 * counters and loaded settings. No field is guarded by a lock. resetState clears the route and
 * search part and strips route controls from the map view. Other fields, such as the search flags
 * registered in the static block, keep their values until set elsewhere.
 */
package com.ixdaza.helper;

import com.ixdaza.MapInterface.SearchLineActivity;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.g.StationInfo;
import com.ixdaza.mapview.MapOverlayLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class AppState {

	public static boolean isLoading = false;

	public static String startName = "";

	public static String endName = "";

	public static String startAddress = "";

	public static String endAddress = "";

	public static int zoomLevel = 1;

	public static int searchRadius = 25;

	public static int routeType = 1;

	public static int busType = 1;

	public static String searchMode = "zhoubian";

	public static String keyword = "";

	public static String category = "";

	public static String city = "";

	public static int selectedIndex = 0;

	public static String pathName = "";

	public static String lineName = "";

	public static String stationName = "";

	public static boolean showTraffic = true;

	public static String userId = "";

	public static boolean hasLocation = false;

	public static String dataVersion = "20120628";

	public static String cityCode = "";

	public static boolean walkingMode = false;

	public static StationInfo myLocation = new StationInfo();

	private static StationInfo defaultLines = new StationInfo();

	public static StationInfo routeStart = new StationInfo();

	public static StationInfo routeEnd = new StationInfo();

	public static StationInfo swappedStart = new StationInfo();

	public static StationInfo swappedEnd = new StationInfo();

	public static boolean isMapReady = false;

	public static boolean isLocated = false;

	public static boolean showOverlay = true;

	private static float lastLatitude = 0;

	private static float lastLongitude = 0;

	public static String startCity = "";

	public static String endCity = "";

	/**
	 * Stays null until a search fills it, and resetState sets it back to null, so readers must
	 * test for null.
	 */
	public static List searchResults = null;

	public static String lastKeyword = "";

	public static List routePoints = null;

	public static int mapLevel = 1;

	public static boolean isLoaded = false;

	public static boolean isFavoriteOpen = false;

	public static boolean isSearchOpen = false;

	private static boolean isDirty = false;

	public static boolean isRouteActive = false;

	public static List historyItems = new ArrayList();

	public static boolean isMoving = false;

	public static boolean isVisible = true;

	/**
	 * Null until a ConfigReader is assigned elsewhere; lookups through it before then throw
	 * NullPointerException.
	 */
	public static ConfigReader config = null;

	public static String language = "1";

	public static boolean isFirstRun = true;

	public static int maxResults = 12;

	public static String indexVersion = "20111020";

	/**
	 * Keyed by numeric strings; the static block registers four keys as false, and
	 * ViewHelper.clearSearchFlags sets every registered key back to false without removing any.
	 */
	public static Map enabledFlags = new HashMap();

	public static String lastQuery = "";

	public static StringBuffer logBuffer = new StringBuffer();

	public static int sentBytes;

	public static int receivedBytes;

	public static Properties settings = new Properties();

	public static int launchCount;

	public static String savedDataVersion = "";

	public static int textSize;

	public static String maskState = "";

	public static boolean waitActive = false;

	/** Set by TileLoader when it restarts a silent tile download thread. */
	public static boolean needReload = false;

	/** Set by h/SendTipTask once the tip's hint has been posted. */
	public static boolean tipSent = false;

	/** While true, SearchLineActivity.startSearch only shows "定位我的当前位置中..." and sends nothing. */
	public static boolean busLocation = false;

	/** Reset by NewSearchActivity.search for a plain keyword search. */
	public static boolean categorySearch = false;

	public static String searchLongitude = "";

	public static String searchLatitude = "";
    
    static
    {
        enabledFlags.put("14", false);
        enabledFlags.put("18", false);
        enabledFlags.put("19", false);
        enabledFlags.put("20", false);
    }

	/**
	 * Touches views, so it must run on the UI thread after mapIndex.mapView exists. Fields
	 * not assigned here, such as zoomLevel, keyword and city, keep their values.
	 */
	public static void resetState() {
		startName = "";
		endAddress = "";
		startAddress = "";
		pathName = "";
		lineName = "";
		stationName = "";
		walkingMode = false;
		// New StationInfo objects replace the old ones rather than clearing them, so code still
		// holding a previous reference keeps the old values.
		myLocation = new StationInfo();
		routeStart = new StationInfo();
		routeEnd = new StationInfo();
		isLocated = false;
		showOverlay = false;
		startCity = "";
		endCity = "";
		SearchLineActivity.startLocationName = "";
		SearchLineActivity.endLocationName = "";
		searchResults = null;
		routePoints = null;
		MapOverlayLayout.busOverlay = null;
		MapOverlayLayout.searchActive = false;
		mapLevel = 1;
		isFavoriteOpen = false;
		isSearchOpen = false;
		// Each control is looked up before removal, so a reset with no route on screen leaves the
		// view tree unchanged apart from the overlay clearing below.
		if (mapIndex.mapView.indexOfChild(mapIndex.mapView.listButton) != -1)
			mapIndex.mapView.removeView(mapIndex.mapView.listButton);
		// The previous button is removed whenever the next button is found, because the two are
		// expected to be attached together.
		if (mapIndex.mapView.indexOfChild(MapOverlayLayout.nextButton) != -1) {
			mapIndex.mapView.removeView(MapOverlayLayout.nextButton);
			mapIndex.mapView.removeView(MapOverlayLayout.prevButton);
		}
		// Drops every child of the overlay tile view, including any location marker, which is why
		// the marker may need redrawing next.
		MapOverlayLayout.overlayTileView.removeAllViews();
		// The marker is redrawn only when a location is known, the second current coordinate is
		// above 1 and the marker object still exists; otherwise the cleared overlay stays empty.
		if (hasLocation && MapOverlayLayout.currentCoords[1] > 1
				&& MapOverlayLayout.overlayTileView.locationMarker != null) {
			MapOverlayLayout.drawLocationMarker();
		}
	}

}
