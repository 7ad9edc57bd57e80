/*
 * Holds a result list and a title; only the list can be read back.
 */
package com.ixdaza.g;

import java.util.List;

public final class SearchResult {
	private String title;
	private List items;

	public final List getItems() {
		return items;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setItems(List items) {
		this.items = items;
	}
}
