package org.sollerel.BelraRo.airspace;

import geodesy.PlanarPoint;

/**
 * Edges are stored with start.x < end.x. Vertical edges are never stored.
 */
public final class Edge {
    /**
     * A polygon edge from 'start' to 'end' represents a range [start.x, end.x).
     */
    public final PlanarPoint start;
    /**
     * A polygon edge from 'start' to 'end' represents a range [start.x, end.x).
     */
    public final PlanarPoint end;

    /**
     * Maximal end X contained in this and all previous (on index) edges.
     */
    public double prefixMaxX;

    public Edge(PlanarPoint start, PlanarPoint end) {
        this.start = start;
        this.end = end;
    }
}
