package org.sollerel.BelraRo.live;

/**
 * Thrown when the live server refuses to create the flight (bad credentials, old version, forbidden):
 * the sender stops trying for this flight.
 */
public class LiveFlightRefused extends Exception {
    public LiveFlightRefused() {
        // Fixed text; the reason the server gave for refusing is not kept.
        super("Live server refused the flight");
    }
}
