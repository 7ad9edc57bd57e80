/*
 * Holds the parsed parts of the first charge answer in static fields, so that later steps such as
 * NetClient.sendNextRequest can read them; nothing here parses them.
 */
package com.ixdaza.charge;

/**
 * The first charge answer as ChargeFlow parses it:
 * url^count^actionText,title,content@confirmText,confirmTitle,confirmContent^
 */
public final class ChargeInfo {
	public static String url = null;
	public static int count = 0;
	public static String actionText = null;
	public static String title = null;
	public static String content = null;
	public static String confirmText = null;
	public static String confirmTitle = null;
	public static String confirmContent = null;
}
