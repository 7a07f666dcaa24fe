/*
 * Tracks a circle of a given radius around a waypoint, with a current point and an optimal point.
 * Each point is held both as longitude/latitude and as a lazily built planar copy. Setters clear
 * the planar cache and the synchronized getters rebuild it on demand, so both forms stay
 * consistent across threads.
 */
package org.sollerel.BelraRo.navig;

import geodesy.Geodesy;
import geodesy.LonLat;
import geodesy.PlanarPoint;

public final class WaypointCircle {
   public final Waypoint waypoint;
   public final double radius;
   public final PlanarPoint centre;
   /** The centre as longitude/latitude (the waypoint's position) */
   public final LonLat center;
   /**
    * Starts as the radius converted to longitude degrees at the waypoint's latitude;
    * setCurrentPoint with moveDistance replaces it with the planar distance from the centre.
    */
   public double distance;
   public LonLat currentPoint;
   public PlanarPoint currentPointCache;
   public LonLat optimalPoint;
   public PlanarPoint optimalPointCache;

   public WaypointCircle(Waypoint waypoint, double radius, int earthModel) {
      this.waypoint = waypoint;
      this.radius = radius;
      this.centre = waypoint.coord.toPlanar();
      this.center = waypoint.coord;
      this.distance = Geodesy.metersToLonDegrees(waypoint.coord.lat, radius);
      // Both points start at radius from the waypoint along bearing 0.0, computed with the given
      // earth model.
      this.currentPoint = waypoint.coord.destination(0.0D, radius, earthModel);
      this.currentPointCache = null;
      this.optimalPoint = waypoint.coord.destination(0.0D, radius, earthModel);
      this.optimalPointCache = null;
   }

   /**
    * Converts once and reuses the cached planar point until a setter clears it.
    */
   public final synchronized PlanarPoint getCurrentPoint() {
      if (this.currentPointCache == null) {
         this.currentPointCache = this.currentPoint.toPlanar();
      }

      return this.currentPointCache;
   }

   public final synchronized PlanarPoint getOptimalPoint() {
      if (this.optimalPointCache == null) {
         this.optimalPointCache = this.optimalPoint.toPlanar();
      }

      return this.optimalPointCache;
   }

   public final synchronized void setCurrentPoint(LonLat pnt, boolean moveDistance) {
      this.currentPoint = pnt;
      this.currentPointCache = null;
      if (moveDistance) {
         this.distance = pnt.toPlanar().distanceTo(this.centre);
      }

   }

   public final synchronized void setOptimalPoint(LonLat pnt) {
      this.optimalPoint = pnt;
      this.optimalPointCache = null;
      // Moving the optimal point also moves the current point, but distance is left unchanged.
      this.setCurrentPoint(pnt, false);
   }
}
