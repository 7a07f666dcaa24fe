package org.sollerel.BelraRo.widget.helper;

/**
 * One boundary of a clip rectangle (PathClipper): a = its outcode bit; c(p) = p is on the inner
 * side; d(p0, p1) = where the segment p0-p1 crosses the boundary; e(p) = p moved onto the boundary
 * when it is outside.
 */
public abstract class ClipBoundary {
    public int a;

    public abstract boolean c(ClipPoint p);

    public abstract ClipPoint d(ClipPoint p0, ClipPoint p1);

    public abstract ClipPoint e(ClipPoint p);
}
