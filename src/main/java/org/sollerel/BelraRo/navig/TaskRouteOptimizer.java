package org.sollerel.BelraRo.navig;

import java.util.List;

import geodesy.Geodesy;
import geodesy.LonLat;

/**
 * The shortest route through the cylinders of a task, in the unit Mercator plane (conformal, so
 * cylinders stay circles and planar angles are bearings). Each ProjTurnpoint gets in minX/minY
 * the point where the route touches its circle. For the WGS84 earth model the circles are fitted
 * to the ellipsoid first (fitEllipsoid), then the route is optimized again.
 */
public final class TaskRouteOptimizer {
    /**
     * Optimization stops after 200 passes, or earlier once no touch point moves 1e-12 in the unit
     * plane.
     */
    private static final int MAX_PASSES = 200;
    private static final double EPSILON = 1e-12;

    private TaskRouteOptimizer() {
    }

    /** Moves every turnpoint's touch point (minX, minY) so that the route through them is shortest. */
    public static void optimize(List turnpoints) {
        int n = turnpoints.size();
        if (n == 0)
            return;
        if (n == 1) {
            ProjTurnpoint only = (ProjTurnpoint) turnpoints.get(0);
            // A single turnpoint has no neighbours, so the route touches its centre.
            only.minX = only.x;
            only.minY = only.y;
            return;
        }
        for (int pass = 0; pass < MAX_PASSES; pass++) {
            double moved = 0.0;
            for (int i = 0; i < n; i++) {
                ProjTurnpoint tp = (ProjTurnpoint) turnpoints.get(i);
                double[] q;
                if (tp.radius <= 0.0) {
                    // A radius of zero or less means the route passes through the centre.
                    q = new double[]{tp.x, tp.y};
                } else if (i == 0) {
                    ProjTurnpoint next = (ProjTurnpoint) turnpoints.get(1);
                    // The first and last turnpoints have one neighbour; the nearest circle point
                    // to it is shortest.
                    q = nearestOnCircle(tp, next.minX, next.minY);
                } else if (i == n - 1) {
                    ProjTurnpoint prev = (ProjTurnpoint) turnpoints.get(i - 1);
                    q = nearestOnCircle(tp, prev.minX, prev.minY);
                } else {
                    ProjTurnpoint prev = (ProjTurnpoint) turnpoints.get(i - 1);
                    ProjTurnpoint next = (ProjTurnpoint) turnpoints.get(i + 1);
                    q = touchPoint(tp, prev.minX, prev.minY, next.minX, next.minY);
                }
                // Neighbours' touch points from this same pass are used, so changes travel along
                // the route within one pass.
                moved = Math.max(moved, Math.hypot(q[0] - tp.minX, q[1] - tp.minY));
                tp.minX = q[0];
                tp.minY = q[1];
            }
            if (moved < EPSILON)
                break;
        }
    }

    /**
     * Fits the turnpoint's circle to the ellipsoid in the direction of its touch point: the point
     * lying wc.radius metres from the centre (WGS84) in that direction becomes the touch point,
     * and its distance from the centre the planar radius.
     */
    public static void fitEllipsoid(ProjTurnpoint tp, WaypointCircle wc) {
        if (wc.radius <= 0.0 || tp.radius <= 0.0)
            return;
        double dx = tp.minX - tp.x;
        double dy = tp.y - tp.minY;
        // Clockwise bearing from the dy axis. When the touch point equals the centre, bearing 0 is
        // used.
        double bearing = (dx == 0.0 && dy == 0.0) ? 0.0 : Math.toDegrees(Math.atan2(dx, dy));
        LonLat p = wc.waypoint.coord.destination(bearing, wc.radius, 2);
        double px = Geodesy.wrapX(p.lon);
        double py = Geodesy.latToMercatorY(p.lat);
        // The unit plane is 1.0 wide. A point more than half a world from the centre is shifted
        // across the antimeridian: centre 0.999, px 0.001 gives 1.001.
        if (px - tp.x > 0.5)
            px -= 1.0;
        else if (tp.x - px > 0.5)
            px += 1.0;
        tp.minX = px;
        tp.minY = py;
        // Later optimize passes use this planar radius, which now reaches the fitted point.
        tp.radius = Math.hypot(px - tp.x, py - tp.y);
    }

    private static double[] nearestOnCircle(ProjTurnpoint tp, double ax, double ay) {
        double dx = ax - tp.x, dy = ay - tp.y;
        double d = Math.hypot(dx, dy);
        // A neighbour inside the circle is its own nearest point. d == 0 also avoids dividing by
        // zero.
        if (d <= tp.radius || d == 0.0)
            return new double[]{ax, ay};
        return new double[]{tp.x + dx / d * tp.radius, tp.y + dy / d * tp.radius};
    }

    /** The point of the circle where the way a -> circle -> b is shortest. */
    private static double[] touchPoint(ProjTurnpoint tp, double ax, double ay, double bx, double by) {
        // If the straight line a-b crosses the circle, its entry point adds no detour.
        double[] cross = segmentEntry(tp, ax, ay, bx, by);
        if (cross != null)
            return cross;
        double ua = Math.atan2(ay - tp.y, ax - tp.x);
        double ub = Math.atan2(by - tp.y, bx - tp.x);
        // Bisector of the directions to a and b. The shortest point lies within ±90° of it.
        double mid = Math.atan2(Math.sin(ua) + Math.sin(ub), Math.cos(ua) + Math.cos(ub));
        double lo = mid - Math.PI / 2, hi = mid + Math.PI / 2;
        // Golden-section search, ratio ≈ 0.618. 60 steps shrink the π-wide interval by 0.618^60 ≈
        // 3e-13.
        double g = (Math.sqrt(5) - 1) / 2;
        double c = hi - g * (hi - lo), d = lo + g * (hi - lo);
        double fc = length(tp, c, ax, ay, bx, by), fd = length(tp, d, ax, ay, bx, by);
        for (int k = 0; k < 60; k++) {
            if (fc < fd) {
                hi = d;
                d = c;
                fd = fc;
                c = hi - g * (hi - lo);
                fc = length(tp, c, ax, ay, bx, by);
            } else {
                lo = c;
                c = d;
                fc = fd;
                d = lo + g * (hi - lo);
                fd = length(tp, d, ax, ay, bx, by);
            }
        }
        double t = (lo + hi) / 2;
        return new double[]{tp.x + tp.radius * Math.cos(t), tp.y + tp.radius * Math.sin(t)};
    }

    private static double length(ProjTurnpoint tp, double angle, double ax, double ay, double bx, double by) {
        double qx = tp.x + tp.radius * Math.cos(angle), qy = tp.y + tp.radius * Math.sin(angle);
        return Math.hypot(qx - ax, qy - ay) + Math.hypot(bx - qx, by - qy);
    }

    /** Where the segment a-b enters the circle, or null when it misses it (a inside: a itself). */
    private static double[] segmentEntry(ProjTurnpoint tp, double ax, double ay, double bx, double by) {
        double fx = ax - tp.x, fy = ay - tp.y;
        // When a is inside the circle, the way enters at once, at a itself.
        if (Math.hypot(fx, fy) <= tp.radius)
            return new double[]{ax, ay};
        double dx = bx - ax, dy = by - ay;
        double a = dx * dx + dy * dy;
        // a and b coincide, so there is no segment to intersect.
        if (a == 0.0)
            return null;
        double b = 2 * (fx * dx + fy * dy);
        double c = fx * fx + fy * fy - tp.radius * tp.radius;
        double disc = b * b - 4 * a * c;
        if (disc < 0)
            return null;
        // The smaller root is the first crossing seen from a. t outside 0..1 lies beyond the
        // segment's ends.
        double t = (-b - Math.sqrt(disc)) / (2 * a);
        if (t < 0 || t > 1)
            return null;
        return new double[]{ax + t * dx, ay + t * dy};
    }
}
