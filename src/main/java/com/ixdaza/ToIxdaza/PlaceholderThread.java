/*
 * Thread whose run does nothing, so starting it ends at once.
 */
package com.ixdaza.ToIxdaza;

public final class PlaceholderThread extends Thread {
    @Override
    public final void run() {
    }
}
