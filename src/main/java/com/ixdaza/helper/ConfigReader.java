/*
 * Wraps a Properties table loaded once from the raw config resource and reads typed values from
 * it. When the resource is missing or unreadable, the error is printed and every later lookup sees
 * an empty table.
 */
package com.ixdaza.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.ixdaza.MapInterface.R;

import java.io.IOException;
import java.util.Properties;

public final class ConfigReader {

	private Properties properties;

	public ConfigReader(Context context) {
		properties = new Properties();
		try {
			properties.load(context.getResources().openRawResource(
					R.raw.config));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits the value for key on commas and parses the part at index, so "1.5,2.0" with index 1
	 * gives 2.0; a missing key, an out-of-range index or a non-numeric part all yield -1.
	 */
	public final float getFloat(String key, int index) {
		float value = -1;
		try {
			value = Float.parseFloat(properties.getProperty(key).split(",")[index]);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * A missing or empty entry gives light grey (230,230,230); otherwise the first three
	 * comma-separated parts are read as red, green and blue.
	 */
	public final int getColor(String label) {
		String config = this.properties.getProperty(label);
		int rgb;
		if (config == null || "".equals(config)) {
			rgb = Color.rgb(230, 230, 230);
		} else {
			String rgbs[] = config.split(",");
			rgb = Color.rgb(Integer.parseInt(rgbs[0]),
					Integer.parseInt(rgbs[1]), Integer.parseInt(rgbs[2]));
		}
		return rgb;
	}

	/**
	 * Returns null when the key is absent.
	 */
	public final String getString(String key) {
		return this.properties.getProperty(key);
	}
}
