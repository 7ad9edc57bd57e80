/*
 * A mutable record for one map station or point of interest. It holds name, address, phone,
 * coordinates and classification strings, plus the Android views that show it on the map. Other
 * code in this document reads it: LineSelectDialog copies its label into a route endpoint name,
 * RouteOverlayView projects its longitude and latitude for the connector lines, and
 * FindClickListener recentres the map on it. getNameAndAddress reads the bubble TipView, so
 * setBubble must run before it.
 */
package com.ixdaza.g;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaza.h.TipView;

public final class StationInfo {
	private int index;
	private String name;
	/**
	 * Passed to TileMath.getPixelXY with longitude first and latitude second when the route
	 * connectors are drawn.
	 */
	private double longitude;
	private String phone;
	private String address;
	/**
	 * LineSelectDialog uses the label as the chosen endpoint's display name and search text.
	 */
	private String label;
	private boolean selected;
	/**
	 * Source of getNameAndAddress; it stays null until setBubble is called.
	 */
	private TipView bubble;
	private String cityName;
	private ImageView icon;
	/**
	 * Unlike the other strings, note starts as an empty string rather than null, so getNote
	 * returns "" before any setNote.
	 */
	private String note = "";
	private double latitude;
	private String type;
	private String category;
	private String tag;
	private TextView labelView;

	public final String getName() {
		return name;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setIcon(ImageView icon) {
		this.icon = icon;
	}

	public final void setLabelView(TextView labelView) {
		this.labelView = labelView;
	}

	public final void setBubble(TipView bubble) {
		this.bubble = bubble;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getCityName() {
		return cityName;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getCategory() {
		return category;
	}

	public final void setCategory(String category) {
		this.category = category;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final String getPhone() {
		return phone;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final void deselect() {
		selected = false;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final String getLabel() {
		return label;
	}

	public final String getAddress() {
		return address;
	}

	public final ImageView getIcon() {
		return icon;
	}

	/** Photo key, intro and info texts of the POI detail screen; the search replies fill the photo key. */
	private String imageName;
	private String intro;
	private String info;
	/** Tip of the next result, shown and followed on the POI detail screen. */
	private String related;

	public final String getImageName() {
		return imageName;
	}

	public final void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public final String getIntro() {
		return intro;
	}

	public final String getInfo() {
		return info;
	}

	public final String getRelated() {
		return related;
	}

	public final void setRelated(String related) {
		this.related = related;
	}

	/** The bubble's text, "name,address" when the tip could be split (see TipView.fitText). */
	public final String getNameAndAddress() {
		// Calling this before setBubble throws a NullPointerException, because bubble is still
		// null.
		return bubble.getHint();
	}
}
