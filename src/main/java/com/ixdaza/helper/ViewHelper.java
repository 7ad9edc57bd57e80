/*
 * Bulk helpers for UI state: resetting every search flag in AppState to false and enabling or
 * disabling a list of views.
 */
package com.ixdaza.helper;

import android.view.View;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ViewHelper {

	public static void clearSearchFlags() {
		Set<String> keys = AppState.enabledFlags.keySet();
		// Existing keys keep their entries with the value false; none are added or removed.
		String[] temp = keys.toArray(new String[] {});
		for (int i = 0; i < temp.length; i++) {
			AppState.enabledFlags.put(temp[i], false);
		}
	}

	public static void setViewsEnabled(List views, boolean enabled) {
		for (Iterator iterator = views.iterator(); iterator.hasNext();) {
			// Each element must be a View; null entries are skipped.
			View view = (View) iterator.next();
			if (view != null) {
				view.setEnabled(enabled);
			}
		}
	}
}
