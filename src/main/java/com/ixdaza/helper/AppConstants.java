/*
 * Holds shared string constants used as action names and tags, a fixed list of point-of-interest
 * category labels and a lookup from screen resolution to a size code; both collections are filled
 * once by static initializers when the class loads.
 */
package com.ixdaza.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AppConstants {
	public static String searchAction = "SEARCH";

	public static String searchKind = "SEARCH_KIND";

	public static String searchPageTurn = "SEARCH_FENGYE";

	public static String pathLineAction = "PATHLINE";

	public static String findAction = "FIND";

	public static String findedAction = "FINDED";

	public static String locateAction = "LOCATE";

	public static String viewLineAction = "VIEWLINE";

	public static String viewLineSelectedAction = "VIEWLINE_SELECTED";

	private static String searchPoiAction = "SEARCHPOI";

	public static String pathLocateAction = "PATH_LOCATE";

	public static String pathLineActivityName = "PATHLINEACTIVITY";

	public static String MASK_SHOW = "MASK_SHOW";

	/**
	 * Thirteen category labels kept in insertion order, filled by the static block below.
	 */
	private static List poiCategories = new ArrayList();

	static {
		poiCategories.add("景点");
		poiCategories.add("酒店");
		poiCategories.add("餐饮");
		poiCategories.add("银行");
		poiCategories.add("KTV");
		poiCategories.add("酒吧");
		poiCategories.add("咖啡厅");
		poiCategories.add("休闲娱乐");
		poiCategories.add("加油站");
		poiCategories.add("超市");
		poiCategories.add("商场");
		poiCategories.add("医院");
		poiCategories.add("公交站");
	}

	/**
	 * Each key is "width-height" in pixels, and each resolution is listed in both orientations
	 * with the same code, so "480-800" and "800-480" both give "6"; a size that is not listed
	 * makes get return null.
	 */
	public static HashMap screenSizeMap;
	static {
		screenSizeMap = new HashMap();
		screenSizeMap.put("240-320", "1");
		screenSizeMap.put("240-400", "2");
		screenSizeMap.put("240-432", "3");
		screenSizeMap.put("320-480", "4");
		screenSizeMap.put("480-640", "5");
		screenSizeMap.put("480-800", "6");
		screenSizeMap.put("480-854", "7");
		screenSizeMap.put("540-960", "8");
		screenSizeMap.put("600-1024", "9");
		screenSizeMap.put("320-240", "1");
		screenSizeMap.put("400-240", "2");
		screenSizeMap.put("432-240", "3");
		screenSizeMap.put("480-320", "4");
		screenSizeMap.put("640-480", "5");
		screenSizeMap.put("800-480", "6");
		screenSizeMap.put("854-480", "7");
		screenSizeMap.put("960-540", "8");
		screenSizeMap.put("1024-600", "9");
	}
}
