package org.sollerel.BelraRo.widget.helper;

import android.graphics.Path;
import android.graphics.Rect;

import java.util.HashMap;

import geodesy.BoundingBox;
import geodesy.ChartView;
import geodesy.PlanarPoint;

import org.sollerel.BelraRo.PathClipper;
import org.sollerel.BelraRo.airspace.AirspaceElement;
import org.sollerel.BelraRo.util.SystemInfo;

/** Cache of clipped airspace paths, built relative to a base projection. */
public final class AirspacePathCache {
  /** Project origin used for placement of the cached path (top left map corner in base projection). */
  public float originX, originY;
  /** Corner bounds of the base projection. */
  public BoundingBox lastBounds;
  /** Base projection used as the origin for the cache. */
  public ChartView lastProjection;
  /** Rect of the whole screen.*/
  public final Rect fullRect;
  /** Extended rect of the screen; the cache is rebuilt when the cached bounds no longer fit into it. */
  public final Rect paddedRect;
  /** Airspace Path cache, keyed by Airspace id. */
  public final HashMap<String, AnchoredPath> pathCache;
  /** Helper class for creating clipped Path objects. */
  public final PathClipper tileMap;

  /**
   * Padding is a quarter of the screen size on each side, and margin is in millimetres, converted
   * with the display's pixels per millimetre. Example: 800x600 gives paddedRect
   * (-200,-150,1000,750).
   */
  public AirspacePathCache(int width, int height, int margin) {
    fullRect = new Rect(0, 0, width, height);
    final float pixelsPerMilimeter = SystemInfo.getDeviceInfo().display.mm;
    int mw2 = (int)(margin * pixelsPerMilimeter);
    int dw = width / 4;
    int dh = height / 4;
    paddedRect = new Rect(-dw, -dh, width + dw, height + dh);
    // The clipping rect extends the padded rect by the margin on every side.
    Rect drawingRect = new Rect(paddedRect.left - mw2, paddedRect.top - mw2, paddedRect.right + mw2, paddedRect.bottom + mw2);
    tileMap = new PathClipper(drawingRect);
    pathCache = new HashMap<>();
  }

  /**
   * True only when fullRect starts at the origin and has exactly the given size.
   */
  public final synchronized boolean coversViewport(int width, int height) {
    return fullRect.left == 0 && fullRect.right == width && fullRect.top == 0 && fullRect.bottom == height;
  }

  /**
   * The cache is kept only while the zoom index is unchanged and the last base bounds, projected
   * with the new projection, still fit inside paddedRect. Any other change clears every cached
   * path.
   */
  public final void updateProjection(ChartView proj) {
    boolean outside = true;
    if (lastProjection != null && lastProjection.zoomIndex == proj.zoomIndex) {
      PlanarPoint pnw = new PlanarPoint(lastBounds.minX, lastBounds.minY);
      PlanarPoint pse = new PlanarPoint(lastBounds.maxX, lastBounds.maxY);
      outside = !paddedRect.contains(
              (int) proj.projectX(pnw),
              (int) proj.projectY(pnw),
              (int) proj.projectX(pse),
              (int) proj.projectY(pse));
    }

    if (outside) {
      // Cached paths were clipped against the old base projection, so they must be dropped before
      // the base changes.
      pathCache.clear();
      lastProjection = new ChartView();
      // Copied so that later changes to proj do not move the base projection.
      lastProjection.copyFrom(proj);
      lastBounds = proj.getCornerBounds();
      BoundingBox bounds = proj.getCornerBounds();
      PlanarPoint pnw = new PlanarPoint(bounds.minX, bounds.minY);
      originX = proj.projectX(pnw);
      originY = proj.projectY(pnw);
    }
  }

  /**
   * For unrotated projections this returns the cached path shared by every call with the same id,
   * not the caller's path.
   */
  public final synchronized Path getPath(ChartView proj, AirspaceElement aelem, Path path) {
    boolean closed = aelem.isClosed();
    if (proj.rotation != 0) {
      // Rotated projections are clipped directly, without using the cache.
      tileMap.buildPath(proj, aelem.getGeometry(), path, closed);
      return path;
    }

    updateProjection(proj);
    String id = aelem.getId();
    AnchoredPath tc = pathCache.get(id);
    if (tc == null) {
      // Clipping is always performed relative to the cached base projection.
      path = new Path();
      tileMap.buildPath(lastProjection, aelem.getGeometry(), path, closed);
      tc = new AnchoredPath(this, path);
      pathCache.put(id, tc);
    }
    // Shifts the cached path to match the current pan, on every call.
    tc.updatePosition(proj);
    return tc.path;
  }
}
