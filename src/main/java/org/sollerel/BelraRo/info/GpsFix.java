/*
 * Immutable record of one GPS fix (time, planar position, altitude and speed), all set in the
 * constructor.
 */
package org.sollerel.BelraRo.info;

import geodesy.PlanarPoint;

public final class GpsFix {
    public GpsFix(long time, PlanarPoint position, double altitude, double speed) {
        this.position = position;
        this.time = time;
        this.altitude = altitude;
        this.speed = speed;
    }

    public final long time;
    public final PlanarPoint position;
    public final double altitude;
    public final double speed;
}
