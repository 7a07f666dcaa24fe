package org.sollerel.BelraRo.airspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import geodesy.BoundingBox;
import geodesy.Geodesy;
import geodesy.PlanarPoint;

public class PolygonArea {
    public final List vertices;
    public SegmentTreeNode segmentIndex;
    public ArrayList sortedEdges;
    public final BoundingBox outline;

    public BoundaryPoint lastResult;


    public PolygonArea(List vertices) {
        this.vertices = vertices;
        // Needs at least one vertex. The bounding box rejects far points before any edge test.
        this.outline = new BoundingBox((PlanarPoint) vertices.get(0), vertices.subList(1, vertices.size()));
        lastResult = null;
    }



    public final boolean contains(double x, double y) {
        if (!this.outline.containsXY(x, y)) {
            return false;
        }
        // The edges are built lazily under the lock. crossingParity reads them afterwards without
        // the lock.
        synchronized (this) {
            if (sortedEdges == null) {
                buildEdges();
            }
        }
        return crossingParity(x, y);
    }


    /**
     * Even-odd rule for determination of whether a point (x,y) is in a closed polygon.
     *
     * @param x x coordinate of the point to check
     * @param y y coordinate of the point to check
     *
     * @return odd parity
     */
    public final boolean crossingParity(double x, double y) {
        // upper bound search
        int k = 0;
        // Upper-bound search: k ends at the first edge whose start.x > x, or at the last index.
        int j = sortedEdges.size() - 1;
        while (k < j) {
            int i = (k + j) / 2;
            if (((Edge) sortedEdges.get(i)).start.x <= x) {
                k = i + 1;
            } else {
                j = i;
            }
        }
        int count = 0;
        // Scans backwards and stops once prefixMaxX < x, because no earlier edge can reach x.
        while (k >= 0) {
            Edge e = (Edge) sortedEdges.get(k);
            // Counts edges at or below the point at this x. The half-open range [start.x, end.x)
            // makes a vertex shared by two edges count once. The first test avoids the division
            // when the point is above both ends.
            if (e.start.x <= x && x < e.end.x && (y >= e.start.y && y >= e.end.y || y >= e.start.y + (e.end.y - e.start.y) * (x - e.start.x) / (e.end.x - e.start.x))) {
                count++;
            }
            if (e.prefixMaxX >= x) {
                k--;
            } else {
                return count % 2 == 1;
            }
        }
        return count % 2 == 1;
    }


    /**
     * Build an index for closest segment queries.
     */
    public final void buildSegments() {
        List points = this.vertices;
        int n = points.size();
        Segment[] segments = new Segment[n];
        for (int i = 0; i < n; i++) {
            // The modulo joins the last vertex back to the first.
            segments[i] = new Segment((PlanarPoint) points.get(i), (PlanarPoint) points.get((1 + i) % points.size()));
        }
        segmentIndex = new SegmentTreeNode(segments, 0, n);
    }

    /**
     * Build a sorted list of edges and auxiliary information for {@link #crossingParity(double, double)}.
     */
    public final void buildEdges() {
        List vertices = this.vertices;
        int n = vertices.size();

        sortedEdges = new ArrayList();
        for (int i = 0; i < n; i++) {
            PlanarPoint p1 = (PlanarPoint) vertices.get(i);
            PlanarPoint p2 = (PlanarPoint) vertices.get((1 + i) % n);
            if (p1.x < p2.x) {
                sortedEdges.add(new Edge(p1, p2));
            } else if (p2.x < p1.x) {
                sortedEdges.add(new Edge(p2, p1));
            }
        }

        Collections.sort(sortedEdges, edgeComparator);

        // Starting at 0 only delays the early stop for negative x. It never causes an edge to be
        // skipped.
        double maxX = 0;
        for (int i = 0; i < sortedEdges.size(); i++) {
            Edge e = (Edge) sortedEdges.get(i);
            maxX = Math.max(e.end.x, maxX);
            e.prefixMaxX = maxX;
        }
    }


    /**
     * Finds the closest point on the polygon's boundary near the point (x, y). If the point (x, y) is
     * inside the polygon then the {@link BoundaryPoint#altitude} is negative, its absolute value being the
     * (approximate) distance from the polygon's boundary.
     *
     * @param x X coordinate of the point in the plane
     * @param y Y coordinate of the point in the plane
     * @param threshold maximal computed distance threshold in meters
     * @return point on the boundary, or null if such point cannot be found within the search distance.
     */
    public final BoundaryPoint closestPoint(double x, double y, double threshold) {
        // Longitude degrees per meter at this point's latitude. Plane distances are divided by it
        // to give meters.
        double degPerMeter = Geodesy.metersToLonDegrees(Geodesy.mercatorYToLat(y), 1.0);
        double dDeg = degPerMeter * threshold;

        double dfield;

        synchronized (this) {
            if (segmentIndex == null) {
                buildSegments();
            }
            if (sortedEdges == null) {
                buildEdges();
            }

            // search bound derived from the previous result
            if (lastResult != null) {
                PlanarPoint lastPosition = lastResult.position;
                double dx = x - lastPosition.x;
                double dy = y - lastPosition.y;
                // The distance to the boundary can grow by at most the distance moved since the
                // last query, so this bounds the search. The small constant absorbs rounding.
                dfield = lastResult.altitude + Math.sqrt(dx * dx + dy * dy) + 0.000000025;
            } else {
                dfield = 1.0;
            }
        }

        BoundaryPoint ret;

        // Inside, the threshold does not limit the search. The distance is negated to mark the
        // point as inside.
        if (this.crossingParity(x, y)) {
            ret = segmentIndex.findNearest(x, y, dfield);
            if (ret != null) {
                ret = new BoundaryPoint(-ret.altitude, ret.position);
            }
        } else {
            ret = segmentIndex.findNearest(x, y, Math.min(dDeg, dfield));
        }

        if (ret != null) {
            // Stores the unsigned distance in plane units together with the query point, to bound
            // the next call.
            lastResult = new BoundaryPoint(Math.abs(ret.altitude), new PlanarPoint(x, y));
        }

        if (ret == null) {
            return null;
        }
        return new BoundaryPoint(ret.altitude / degPerMeter, ret.position);
    }

    /**
     * Comparator used for sorting edges used internally by {@link PolygonArea#crossingParity(double, double)}.
     */
    public static final Comparator<Edge> edgeComparator = (a, b) -> Double.compare(a.start.x, b.start.x);
}
