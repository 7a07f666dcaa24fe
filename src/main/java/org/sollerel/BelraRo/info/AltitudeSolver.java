/*
 * Walks along the GPS bearing from the current fix in 100 m steps, out to 49.9 km, comparing the
 * glide path (altGps minus distance / glideRatio) with terrain elevation. It returns the last
 * clear point before the path drops below terrain, or null when the first step already hits or no
 * hit comes. Example: ratio 8, altitude 1500 m; at 1600 m the path is at 1300 m, so terrain of
 * 1350 m there returns the 1500 m point.
 */
package org.sollerel.BelraRo.info;

import geodesy.Geodesy;
import geodesy.LonLat;

import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.util.NativeLibrary;

public final class AltitudeSolver {
  public final double[] cache = new double[500];
  public int cachedCount = 0;
  public double lastGap = 0;
  public LonLat lastModel = null;

  public final LonLat findCell(final double glideRatio, final SensorsLocation position) {
    LonLat obstacleLocation = null;
    final double bearing = position.bearingGps;
    final LonLat vel = position.coord;
    // Cached elevations hold only for the same bearing and position; cachedCount says how many
    // steps are filled.
    if (this.lastGap != bearing || !vel.equals(this.lastModel)) {
      this.cachedCount = 0;
      this.lastGap = bearing;
      this.lastModel = vel;
    }
    for (int i = 1; i < 500; i++) {
      final double dist = 100.0 * i;
      if (this.cachedCount < i) {
        this.cache[i] = NativeLibrary.getElevation(Geodesy.destination(vel, bearing, dist));
        this.cachedCount = i;
      }
      final double elev = this.cache[i];
      // A NaN elevation ends the search with no result.
      if (Double.isNaN(elev)) {
        break;
      }
      final double alt = position.altGps - (dist / glideRatio);
      if (alt < elev) {
        final LonLat prev = i == 1
            ? null
            : Geodesy.destination(vel, bearing, dist - 100.0);
        obstacleLocation = prev;
        break;
      }
    }
    return obstacleLocation;
  }
}
