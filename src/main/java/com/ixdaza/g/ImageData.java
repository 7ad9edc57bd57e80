/*
 * Holds raw image bytes, null until set, together with a name.
 */
package com.ixdaza.g;

public final class ImageData {
	public byte[] data = null;
	public String name = "";
}
