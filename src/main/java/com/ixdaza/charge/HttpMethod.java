/*
 * GET or POST request choice; ChargeData.requestMethod starts at GET.
 */
package com.ixdaza.charge;

public enum HttpMethod {
	uu_Get_Req,
	uu_Post_Req
}
