/*
 * Reverse-geocodes the selected station's coordinates. It posts a location request and reads the
 * returned coordinates and address from the "##20" reply. It copies those coordinates into the
 * overlay's current station and stores the shortened address as the selected name. It then
 * messages the address handler while a search is active, or the timeout handler when no address
 * came back. All state it reads and writes sits in static fields of MapOverlayLayout.
 */
package com.ixdaza.mapview;

import android.os.Message;

import com.ixdaza.MapInterface.ResponseParser;
import com.ixdaza.ToIxdaza.RequestBuilder;
import com.ixdaza.helper.AppState;

import java.io.IOException;
import java.util.List;

final class GeocodeRunnable implements Runnable {
	private MapOverlayLayout owner;

    GeocodeRunnable(MapOverlayLayout layout) {
        this.owner = layout;
    }

    @Override
    public final void run() {
        byte[] response = null;
        try {
            RequestBuilder.mode = 1;
            String request = RequestBuilder.buildLocationRequest(MapOverlayLayout.selectedStation.getLongitude(), MapOverlayLayout.selectedStation.getLatitude());
            try {
                // lastSeenMillis is stamped just before the network call, whatever its outcome.
                MapOverlayLayout.lastSeenMillis = System.currentTimeMillis();
                response = MapOverlayLayout.postAndReadBytes(request);
            }
            catch(IOException ioe) {
                // An IOException is only printed; response then stays null and the parsing below
                // still runs.
                ioe.printStackTrace();
            }

            // Field 1 of the "##20" reply holds "^"-separated values: longitude, latitude, and the
            // address at index 4.
            List fields = ResponseParser.splitFields(response, "##20");
            // Field 1 is decoded with the platform default charset.
            String[] parts = new String((byte[]) fields.get(1)).split("\\^");
            double longitude = Double.parseDouble(parts[0]);
            double latitude = Double.parseDouble(parts[1]);
            // addressResolved and the station coordinates are set before the address is checked,
            // so they change even when the timeout path is taken.
            MapOverlayLayout.addressResolved = true;
            MapOverlayLayout.overlayTileView.currentStation.setLatitude(latitude);
            MapOverlayLayout.overlayTileView.currentStation.setLongitude(longitude);
            // parts needs at least five entries; fewer throws, and the catch below ends the run
            // with no message sent.
            String address = parts[4].trim();
            Message message = Message.obtain();
            if(address != null && address.length() > 0) {
                if(address.indexOf("(") != -1) {
                    // Anything from the first "(" onward is replaced by "附近", e.g. "A市B区C路(D)"
                    // becomes "A市B区C路附近".
                    address = String.valueOf(address.substring(0, address.indexOf("(")))
                            + "附近";
                }

                // When both "市" and "区" occur, only the text after the first "区" is kept, so the
                // example above ends as "C路附近".
                if(address.indexOf("市") != -1 && address.indexOf("区") != -1) {
                    address = address.substring(address.indexOf("区") + 1).trim();
                }

                MapOverlayLayout.selectedName = address;
                // Outside an active search, the name is stored but no flags are set and no message
                // is sent.
                if(MapOverlayLayout.searchActive) {
                    AppState.isMoving = true;
                    MapOverlayLayout.mapReady = true;
                    MapOverlayLayout.addressHandler.sendMessage(message);
                }
            }
            else {
                // what is set explicitly here; the address-handler message keeps the default 0
                // from obtain().
                message.what = 0;
                MapOverlayLayout.timeoutHandler.sendMessage(message);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
