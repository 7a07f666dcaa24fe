package org.sollerel.BelraRo.info;

import geodesy.LonLat;

/** One fix of the recent track ({@link TrackHistory}): time (ms), position, altitude (m), GPS bearing (degrees). */
public final class TrackPoint {
    public final long time;
    public final LonLat coord;
    public final double altitude;
    public final double bearing;

    /**
     * TrackHistory.add fills this from a SensorsLocation: altitude from getAltitude(), bearing
     * from bearingGps.
     */
    public TrackPoint(long time, LonLat coord, double altitude, double bearing) {
        this.time = time;
        this.coord = coord;
        this.altitude = altitude;
        this.bearing = bearing;
    }
}
