/*
 * Pairs a name with a raw list of stops; both start null.
 */
package com.ixdaza.g;

import java.util.List;

public final class LineInfo {
	public String name = null;
	public List stops = null;
}
