package org.sollerel.BelraRo.navig;

/** A waypoint file whose content cannot be read as waypoints. */
public final class WaypointsParseException extends Exception {
    public WaypointsParseException(String message) {
        super(message);
    }

    public WaypointsParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
