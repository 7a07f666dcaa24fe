package org.sollerel.BelraRo.airspace;

import geodesy.PlanarPoint;

public final class BoundaryPoint {
    public final double alt;
    public final PlanarPoint pos;

    public BoundaryPoint(double alt, PlanarPoint pos) {
        this.alt = alt;
        this.pos = pos;
    }
}
