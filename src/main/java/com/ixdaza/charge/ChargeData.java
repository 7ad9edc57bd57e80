/*
 * Static state shared by the charge flow. step selects how ChargeFlow.handleResponse treats the
 * next reply, while buttonText, url, tipText, title, content and actionText carry the values
 * ChargeFlow parses or chooses. Every field is static, so all callers see one copy.
 */
package com.ixdaza.charge;

public final class ChargeData
{
	private static UrlType pendingUrl = UrlType.uu_Null_Url;
	private static ChargeMode chargeMode = ChargeMode.uu_Default_Type; 
	private static UrlType lastUrl = UrlType.uu_Null_Url;
	
	public static HttpMethod requestMethod = HttpMethod.uu_Get_Req;
	
	public static ChargeStep step = ChargeStep.chargeNull;
	//charge数据接口
	public static String buttonText = null;
	public static String url = null;
	public static String tipText = null;
	public static String content = null;
	public static String title = null;
	public static String actionText = null;
	// Gateway addresses (settings; tests point them at a local stand-in)
	public static String authUrl = "http://gateway.example:8880/WapAuthorize?type=auth&partner=";
	public static String activeUrl = "http://map.monternet.com:8880/WapAuthorize?type=active";
	
}
