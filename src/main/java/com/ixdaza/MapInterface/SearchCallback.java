/*
 * Declares an empty interface with no methods, so implementers take on no contract.
 */
package com.ixdaza.MapInterface;

public interface SearchCallback {
}
