/*
 * Immutable pair of a planar position and an altitude, both fixed at construction.
 */
package org.sollerel.BelraRo.info;

import geodesy.PlanarPoint;

public final class PositionSample {
    public final PlanarPoint position;
    public final double altitude;

    public PositionSample(PlanarPoint position, double altitude) {
        this.position = position;
        this.altitude = altitude;
    }

}
