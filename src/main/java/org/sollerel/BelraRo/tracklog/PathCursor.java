/*
 * Answers two queries about the current position and caches each answer: the nearest point on a
 * planar polyline, and whether the position lies on the wanted side of a lon/lat segment. Both
 * answers are tied to the planar position they were computed for (lastX, lastY), and either query
 * first drops both cached answers when sensors.geoZone has moved. FlightOptimizer also clears the
 * valid flags when its results change. The polyline occupies path between
 * TriangleRouteSolver.minIndex and maxIndex as x,y pairs.
 */
package org.sollerel.BelraRo.tracklog;

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;
import org.sollerel.BelraRo.SensorsLocation;

public final class PathCursor {
    /**
     * End points of the segment, lon then lat, used for the side test.
     */
    public double segX1;
    public double segY1;
    public double segX2;
    public double segY2;
    /**
     * The wanted side; isOnRightSide reports whether the position is on it.
     */
    public boolean rightSide;
    /**
     * Planar position that the cached projection and side answer belong to.
     */
    public double lastX;
    public double lastY;
    public double projX;
    public double projY;
    public boolean sideResult;

    /**
     * Planar x,y pairs; only the entries from TriangleRouteSolver.minIndex up to maxIndex + 1 are
     * read.
     */
    public final double[] path;

    public boolean valid;
    public boolean projValid;
    public boolean sideValid;

    public PathCursor() {
        int start = TriangleRouteSolver.minIndex;
        path = new double[100];
        valid = false;
        projValid = false;
        sideValid = false;
    }

    // projection onto segment (planar)
    public final boolean projectOntoSegment(double x1, double y1, double x2, double y2, double x, double y) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        // t is the position of the foot of the perpendicular along the segment, 0 at the first end
        // and 1 at the second, and the two ends must differ. Example: segment (0,0)-(10,0) and
        // point (4,3) give t 0.4 and foot (4,0), returning true, while point (-2,1) gives t -0.2,
        // clamped to (0,0), returning false.
        double t = ((y - y1) * dy + (x - x1) * dx) / (dy * dy + dx * dx);
        if (t <= 0.0) {
            projX = x1;
            projY = y1;
            return false;
        }
        if (t >= 1.0) {
            projX = x1 + dx;
            projY = y1 + dy;
            return false;
        }
        projX = dx * t + x1;
        projY = t * dy + y1;
        return true;
    }

    public final PlanarPoint nearestPoint(SensorsLocation sensors) {
        PlanarPoint planarZone = sensors.geoZone;
        // A move of the position invalidates both cached answers, since both share lastX and
        // lastY.
        if ((projValid || sideValid) && (planarZone.x != lastX || planarZone.y != lastY)) {
            sideValid = false;
            projValid = false;
        }
        if (!projValid) {

            // nearest point on planar polyline path: walk while the vertices get closer
            double x = planarZone.x;
            double y = planarZone.y;

            // Advances vertex by vertex while the next one is no farther, stopping at the first
            // local minimum or at maxIndex; at least one segment must follow minIndex.
            int lo = TriangleRouteSolver.minIndex;
            double dx = path[lo] - x;
            double dy = path[lo + 1] - y;
            double d2_lo = dy * dy + dx * dx;
            int end;
            while (true) {
                end = TriangleRouteSolver.maxIndex;
                if (lo >= end) {
                    break;
                }
                double ex = path[lo + 2] - x;
                double ey = path[lo + 3] - y;
                double d2_hi = ex * ex + ey * ey;
                if (d2_hi > d2_lo) {
                    break;
                }
                lo += 2;
                d2_lo = d2_hi;
            }

            // At either end only the one adjacent segment is tried. In between, the segment before
            // the vertex is tried first, and the one after it is used when the foot falls outside.
            if (lo == TriangleRouteSolver.minIndex) {
                projectOntoSegment(path[lo], path[lo + 1], path[lo + 2], path[lo + 3], x, y);
            } else if (lo == end) {
                projectOntoSegment(path[lo - 2], path[lo - 1], path[lo], path[lo + 1], x, y);
            } else {
                if (!projectOntoSegment(path[lo - 2], path[lo - 1], path[lo], path[lo + 1], x, y)) {
                    projectOntoSegment(path[lo], path[lo+1], path[lo+2], path[lo+3], x, y);
                }
            }
            projValid = true;
            lastX = x;
            lastY = y;
        }
        return new PlanarPoint(projX, projY);
    }

    public final boolean isOnRightSide(SensorsLocation sensors) {
        if (sensors == null)
            return false;
        PlanarPoint planarZone = sensors.geoZone;
        if ((sideValid || projValid) && (planarZone.x != lastX || planarZone.y != lastY)) {
            sideValid = false;
            projValid = false;
        }
        if (!sideValid) {
            // Side lengths of the triangle formed by the two segment ends and the position.
            double d3 = Geodesy.haversineDistance(segX1, segY1, segX2, segY2);
            LonLat position = sensors.coord;
            double d1 = Geodesy.haversineDistance(segX1, segY1, position.lon, position.lat);
            double d2 = Geodesy.haversineDistance(segX2, segY2, position.lon, position.lat);

            // Too close to the segment ends for a reliable side decision
            double minLeg = (d1 + d2 + d3) * 0.28;
            // A thin triangle returns false without caching, so the next call computes again.
            if (d1 < minLeg || d2 < minLeg || d3 < minLeg)
                return false;

            double a1 = Geodesy.sphericalBearing(segX1, segY1, position.lon, position.lat);
            double a2 = Geodesy.sphericalBearing(segX1, segY1, segX2, segY2);
            // Difference of the two bearings as a fraction of a full turn, wrapped into [0, 1):
            // bearings 30 and 350 give -0.889, then 0.111, which is under half a turn.
            double a = (a1 - a2) / 360.0;
            a -= Math.floor(a);
            sideResult = (this.rightSide == (a < 0.5));
            this.sideValid = true;
            this.lastX = planarZone.x;
            this.lastY = planarZone.y;
        }
        return sideResult;
    }

}
