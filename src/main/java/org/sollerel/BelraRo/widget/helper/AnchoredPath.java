package org.sollerel.BelraRo.widget.helper;

import android.graphics.Path;

import geodesy.ChartView;
import geodesy.PlanarPoint;

/** Class for caching clipped Path objects. */
public final class AnchoredPath {
  public final Path path;
  public float lastX, lastY;
  public final AirspacePathCache cache;

  public AnchoredPath(AirspacePathCache cache, Path path) {
    this.cache = cache;
    this.path = path;
    lastX = 0;
    lastY = 0;
  }

  /** Recalculate position of the path after moving the whole 'path layer' to a new position. */
  public final void updatePosition(ChartView proj) {
    PlanarPoint pnw = new PlanarPoint(cache.lastBounds.minX, cache.lastBounds.minY);
    float dx = proj.projectX(pnw) - cache.originX;
    float dy = proj.projectY(pnw) - cache.originY;

    // Skips the offset when the pan has not changed.
    if (dx != lastX || dy != lastY) {
      path.offset(dx - lastX, dy - lastY);
      lastX = dx;
      lastY = dy;
    }
  }
}
