/*
 * Plain holder for one fix: time, position and two altitudes.
 */
package org.sollerel.BelraRo.tracklog;

public final class TrackPoint {

    public long timeMillis;
    public double latitude;
    public double longitude;
    public int altitude;
    public int gpsAltitude;

}
