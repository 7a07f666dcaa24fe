/*
 * Answers nearest-point queries over an array of segments by splitting index ranges in half
 * recursively. Each node keeps the union box of its range. Leaves hold at most 8 segments and scan
 * them directly. An inner node searches its nearer child first, then the other child with the
 * tighter bound, so whole subtrees whose box lies beyond the best distance so far are skipped. All
 * nodes share the same array and differ only in from and to.
 */
package org.sollerel.BelraRo.airspace;

import geodesy.PlanarPoint;

/**
 * A bounding-box tree over consecutive boundary segments, for nearest-boundary queries.
 */
public class SegmentTreeNode {
    public final Segment[] segments;
    public final int from;
    public final int to;
    public final double minX, minY, maxX, maxY;
    public final SegmentTreeNode left;
    public final SegmentTreeNode right;

    /** A node over segments[from, to). */
    public SegmentTreeNode(Segment[] segments, int from, int to) {
        this.segments = segments;
        this.from = from;
        this.to = to;
        double x0 = Double.POSITIVE_INFINITY, y0 = Double.POSITIVE_INFINITY;
        double x1 = Double.NEGATIVE_INFINITY, y1 = Double.NEGATIVE_INFINITY;
        for (int i = from; i < to; i++) {
            Segment s = segments[i];
            x0 = Math.min(x0, s.minX);
            y0 = Math.min(y0, s.minY);
            x1 = Math.max(x1, s.maxX);
            y1 = Math.max(y1, s.maxY);
        }
        minX = x0;
        minY = y0;
        maxX = x1;
        maxY = y1;
        // Splits only ranges larger than 8. For example, 20 segments split into [0,10) and
        // [10,20), and each of those splits again into two ranges of 5, which become leaves.
        if (to - from > 8) {
            int mid = (from + to) / 2;
            left = new SegmentTreeNode(segments, from, mid);
            right = new SegmentTreeNode(segments, mid, to);
        } else {
            left = null;
            right = null;
        }
    }

    /**
     * Returns 0 when the point is inside the box, otherwise the straight distance to the nearest
     * edge or corner. No segment in the node can be closer than this, which makes it a safe bound
     * for pruning.
     */
    private double boxDistance(double x, double y) {
        double dx = Math.max(0, Math.max(minX - x, x - maxX));
        double dy = Math.max(0, Math.max(minY - y, y - maxY));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The boundary point nearest to (x, y) closer than maxDistance, as a {@link BoundaryPoint} whose
     * altitude holds the distance; null when there is none.
     */
    public BoundaryPoint findNearest(double x, double y, double maxDistance) {
        // An empty range has no segments to offer, and a box farther than maxDistance cannot
        // contain a closer point.
        if (from >= to || boxDistance(x, y) > maxDistance) {
            return null;
        }
        if (left == null) {
            BoundaryPoint best = null;
            for (int i = from; i < to; i++) {
                PlanarPoint p = segments[i].nearestPoint(x, y);
                double dx = p.x - x;
                double dy = p.y - y;
                double d = Math.sqrt(dx * dx + dy * dy);
                // The altitude field of BoundaryPoint carries the distance here. Because the
                // comparison is strict, the first segment wins a tie.
                if (d <= maxDistance && (best == null || d < best.altitude)) {
                    best = new BoundaryPoint(d, p);
                }
            }
            return best;
        }
        // Searching the nearer box first usually finds a close point early, so its distance
        // shrinks the bound for the second child and often prunes that child entirely.
        SegmentTreeNode first = left.boxDistance(x, y) <= right.boxDistance(x, y) ? left : right;
        SegmentTreeNode second = first == left ? right : left;
        BoundaryPoint a = first.findNearest(x, y, maxDistance);
        BoundaryPoint b = second.findNearest(x, y, a != null ? a.altitude : maxDistance);
        // The second result replaces the first only when it is strictly closer.
        return b != null && (a == null || b.altitude < a.altitude) ? b : a;
    }
}
