/*
 * Clips against one horizontal (mode 0) or vertical line. c reports whether a point's outcode
 * lacks this edge's bit, d returns where a segment meets the line, and e moves a point lying
 * outside onto the line.
 */
package org.sollerel.BelraRo.widget.helper;


import org.sollerel.BelraRo.PathClipper;

/** Class for performing clipping by a single horizontal or vertical boundary. */
public final class ClipEdge extends ClipBoundary {
  public final PathClipper grid;
  /** Boundary coordinate: y for mode 0, x otherwise. */
  public final int endCode;
  public final int mode;

  public ClipEdge(PathClipper grid, int endCode, int bit, int mode) {
    this.mode = mode;
    this.grid = grid;
    this.endCode = endCode;
    this.a = bit;
  }

  @Override
  public final boolean c(ClipPoint p) {
    switch (mode) {
      case 0: return (p.code & a) == 0;
      default: return (p.code & a) == 0;
    }
  }

  @Override
  public final ClipPoint d(ClipPoint p0, ClipPoint p1) {
    float x, y;
    switch (mode) {
      case 0:
        // A segment parallel to the line returns p0's x placed on the line, avoiding a division by
        // zero.
        if (p1.y - p0.y == 0) return new ClipPoint(grid, p0.x, endCode);
        // For p0 = (0,0), p1 = (10,20) and a line at y = 10: x = (0−10)(20−10)/(20−0)+10 = 5,
        // giving (5,10).
        x = (p0.x - p1.x) * (p1.y - endCode) / (p1.y - p0.y) + p1.x;
        y = endCode;
        break;
      default:
        if (p1.x - p0.x == 0) return new ClipPoint(grid, endCode, p0.y);
        x = endCode;
        y = (p0.y - p1.y) * (p1.x - endCode) / (p1.x - p0.x) + p1.y;
        break;
    }
    return new ClipPoint(grid, x, y);
  }

  @Override
  public final ClipPoint e(ClipPoint p) {
    switch (mode) {
      case 0:
        return c(p) ? p : new ClipPoint(grid, p.x, endCode);
      default:
        return c(p) ? p : new ClipPoint(grid, endCode, p.y);
    }
  }
}
