/*
 * Holds only static state, two counters and one lock object, shared by every class that uses them.
 */
package com.ixdaza.ToIxdaza;

/**
 * User-activity watchdog shared with MapOverlayLayout.notifyMapLock: every touch resets
 * waitCount, and at or above waitLimit the thread waiting on monitor is woken.
 */
public final class MapLock {
	public static int waitCount = 0;

	public static int waitLimit = 0;

	public static final Object monitor = new Object();
}
