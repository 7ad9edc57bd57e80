/*
 * Two charge modes; ChargeData starts in uu_Default_Type.
 */
package com.ixdaza.charge;

public enum ChargeMode {
	uu_Default_Type,
	uu_Online_Type
}
