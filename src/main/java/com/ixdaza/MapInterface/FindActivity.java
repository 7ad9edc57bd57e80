/*
 * Tab-based search screen. Its state is a static current instance, a static keyword, the time of
 * the last click, one result list per category, and the list views that show them. Every result
 * list and view starts null.
 */
package com.ixdaza.MapInterface;

import android.app.TabActivity;
import android.widget.ListView;

import java.util.List;
import java.util.Set;

public class FindActivity extends TabActivity
{
	public static FindActivity instance = null;
	public static String keyword = null;
	/**
	 * Static, so the time of the last click is shared by all instances.
	 */
	private static long lastClickTime = 0L;
	private List searchResults = null;
	private List nearbyResults = null;
	private List roadResults = null;
	private List busResults = null;
	private List hotelResults = null;
	private List foodResults = null;
	private List sceneResults = null;
	private List shopResults = null;
	private List bankResults = null;
	private List hospitalResults = null;
	private List parkingResults = null;
	private List gasResults = null;
	private List atmResults = null;
	private List schoolResults = null;
	private List toiletResults = null;
	private List mallResults = null;
	private List cinemaResults = null;
	private ListView poiListView = null;
	private Set selectedKeys = null;
	/**
	 * Static list view shared by every instance, unlike the per-instance poiListView.
	 */
	private static ListView sharedListView = null;
}
