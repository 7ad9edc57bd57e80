/*
 * Declares a final class with no fields, constants or methods.
 */
package com.ixdaza.charge;

public final class ChargeConstants {
}
