/*
 * Immutable row model for the live flight list. It pairs a flight's UUID and a distance with the
 * ActiveFlight data from the server. LiveFlightAdapter treats a distance of exactly 0.0 as none
 * and leaves it blank.
 */
package org.sollerel.BelraRo.live;

import java.util.UUID;

import org.sollerel.BelraRo.rest.apis.LivetrackApi;

public final class FlightItem {
    public final UUID uuid;
    public final double distance;
    public final LivetrackApi.ActiveFlight flight;

    public FlightItem(UUID uuid, double distance, LivetrackApi.ActiveFlight activeFlight) {
        super();
        this.uuid = uuid;
        this.distance = distance;
        this.flight = activeFlight;
    }
}
