/*
 * Provides small helpers for grouping the digits of a numeric string with commas and for copying a
 * slice of a byte array.
 */
package com.ixdaza.helper;

public final class TextUtils2 {

	public static String formatThousands(String str) {
		StringBuffer buffer = new StringBuffer();
		if (str == null || "".equals(str)) {
			return "";
		}
		buffer.append(str);
		int k = 0;
		// Working from the right, a comma goes before every third digit, and each insert lands
		// left of earlier ones so their positions stay valid: "1234567" becomes "1,234,567", and
		// strings of three characters or fewer come back unchanged.
		for (int i = str.length() - 1; i > 0; i--) {
			k++;
			if (k % 3 == 0) {
				buffer.insert(i, ",");
			}
		}
		if (str.length() < 5 && str.length() > 3) {
			str = new StringBuilder(String.valueOf(str.substring(0, str
					.length() - 3))).append(",").append(
					str.substring(str.length() - 3)).toString();
		} else {
			str = buffer.toString();
		}
		return str;
	}

	public static byte[] copyRange(byte[] source, int offset, int length) {
		byte[] result = new byte[length];
		System.arraycopy(source, offset, result, 0, length);
		return result;
	}
}
