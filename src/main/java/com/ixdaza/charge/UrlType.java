/*
 * Kinds of charge URL; ChargeData's pending and last URL fields both start at uu_Null_Url.
 */
package com.ixdaza.charge;

public enum UrlType {
	uu_Null_Url,
	uu_Success_Url,
	uu_List_Url,
	uu_forward_Url,
	uu_ontimer_Url,
	uu_Skip_Url,
	uu_Gprs_Url,
	uu_Jad_Url,
	uu_Jar_Url,
	uu_Notice_Url,
	uu_Login_Url,
	uu_Payfor_Url,
	uu_Toicp_Url,
	uu_Online_Url,
	uu_Media_Url,
	uu_Repeat_Url
}
