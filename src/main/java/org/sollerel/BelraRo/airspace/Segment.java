package org.sollerel.BelraRo.airspace;

import geodesy.PlanarPoint;

/**
 * A boundary segment from start to end in the planar projection.
 */
public final class Segment {
    public final PlanarPoint start;
    public final PlanarPoint end;
    /**
     * The box is precomputed for the bounding boxes of SegmentTreeNode.
     */
    public final double minX, minY, maxX, maxY;

    public Segment(PlanarPoint start, PlanarPoint end) {
        this.start = start;
        this.end = end;
        this.minX = Math.min(start.x, end.x);
        this.minY = Math.min(start.y, end.y);
        this.maxX = Math.max(start.x, end.x);
        this.maxY = Math.max(start.y, end.y);
    }

    /** The point of this segment nearest to (x, y). */
    public PlanarPoint nearestPoint(double x, double y) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double len2 = dx * dx + dy * dy;
        // t is the projection of (x, y) along the segment, with 0 at start and 1 at end. A
        // zero-length segment gives t = 0.
        double t = len2 > 0 ? ((x - start.x) * dx + (y - start.y) * dy) / len2 : 0;
        // Outside the segment, the end point object itself is returned.
        if (t <= 0) {
            return start;
        }
        if (t >= 1) {
            return end;
        }
        return new PlanarPoint(start.x + t * dx, start.y + t * dy);
    }
}
