/*
 * Mutable display settings; the constructor sets zoom 14, hidden, and empty title and summary, and
 * leaves level and icon null.
 */
package com.ixdaza.g;

public final class DisplayOptions {
	public int zoomLevel;
	public boolean visible;
	public String summary;
	public String title;
	public String level;
	public String icon;

	public DisplayOptions() {
		zoomLevel = 14;
		visible = false;
		title = "";
		summary = "";
	}
}
