/*
 * Turnpoint circle in planar coordinates: x is the wrapped longitude and y the Mercator value of
 * the latitude. The minX/minY pair holds the point on or inside the circle that the route
 * optimiser currently chooses, and sss/ess mark the start and end of the speed section.
 * TaskGeometry builds these from waypoint circles, runs TaskRouteOptimizer over a list of them and
 * converts minX/minY back to longitude and latitude.
 */
package org.sollerel.BelraRo.navig;

import androidx.annotation.NonNull;

import geodesy.Geodesy;
import geodesy.LonLat;

public final class ProjTurnpoint {
    public final double x, y;
    /**
     * Mutable because TaskGeometry reads these back as the result after optimize and fitEllipsoid
     * have run on the list.
     */
    public double minX, minY;
    /**
     * Holds whatever TaskGeometry supplies, normally metres converted with metersToLonDegrees.
     * Zero makes the turnpoint a single point.
     */
    public double radius;
    public final boolean sss;
    public final boolean ess;

    public ProjTurnpoint(double x, double y, double minX, double minY, double radius, boolean sss, boolean ess) {
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.minY = minY;
        this.radius = radius;
        this.sss = sss;
        this.ess = ess;
    }

    /**
     * The start point is placed straight below the centre. For example, a radius of 0.01 gives
     * minX = x and minY = y − 0.01, and a zero radius starts it at the centre.
     */
    public ProjTurnpoint(@NonNull LonLat coord, double radius, boolean first, boolean ess) {
        this(
                Geodesy.wrapX(coord.lon),
                Geodesy.latToMercatorY(coord.lat),
                Geodesy.wrapX(coord.lon),
                Geodesy.latToMercatorY(coord.lat) - radius,
                radius, first, ess
        );
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ProjTurnpoint))
            return false;
        ProjTurnpoint other = (ProjTurnpoint) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode.
        return Double.compare(x, other.x) == 0
                && Double.compare(y, other.y) == 0
                && Double.compare(minX, other.minX) == 0
                && Double.compare(minY, other.minY) == 0
                && Double.compare(radius, other.radius) == 0
                && sss == other.sss
                && ess == other.ess;
    }

    @Override
    public final int hashCode() {
        // The hash includes the mutable minX, minY and radius, so it changes when they are
        // updated. An entry must not be changed while it sits in a hashed collection.
        int result = Double.hashCode(x);
        result = result * 31 + Double.hashCode(y);
        result = result * 31 + Double.hashCode(minX);
        result = result * 31 + Double.hashCode(minY);
        result = result * 31 + Double.hashCode(radius);
        result = result * 31 + (sss ? 1 : 0);
        result = result * 31 + (ess ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "ProjTurnpoint(x=" + x + ", y=" + y + ", minX=" + minX + ", minY=" + minY + ", radius=" + radius
                + ", sss=" + sss + ", ess=" + ess + ")";
    }
}
