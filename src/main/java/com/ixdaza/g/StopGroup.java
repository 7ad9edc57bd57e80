/*
 * Names a group and holds its raw, untyped list of stops; both are set after construction.
 */
package com.ixdaza.g;

import java.util.List;

public final class StopGroup {
	private String name;
	private List stops;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setStops(List stops) {
		this.stops = stops;
	}

	public final List getStops() {
		return stops;
	}
}
