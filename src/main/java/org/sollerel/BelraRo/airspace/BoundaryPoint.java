/*
 * Pairs an altitude with a planar position; both are final and set once in the constructor.
 */
package org.sollerel.BelraRo.airspace;

import geodesy.PlanarPoint;

public final class BoundaryPoint {
    public final double altitude;
    public final PlanarPoint position;

    public BoundaryPoint(double altitude, PlanarPoint position) {
        this.altitude = altitude;
        this.position = position;
    }
}
