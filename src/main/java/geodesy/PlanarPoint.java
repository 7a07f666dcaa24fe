/*
 * Immutable point in unit Mercator x/y that converts to and from degrees through Geodesy;
 * LevelPoint extends it.
 */
package geodesy;

// Coordinates in unit Mercator planar projection
public class PlanarPoint {
  public PlanarPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }
  
  public final double x;
  public final double y;

  public final double distanceTo(PlanarPoint b) {
    double dx = b.x - this.x;
    double dy = b.y - this.y;
    return Math.sqrt(dx*dx + dy*dy);
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof PlanarPoint) {
        PlanarPoint that = (PlanarPoint)obj;
        return this.x == that.x 
                && this.y == that.y;
    } else {
        return false;
    }
  }
  
  @Override
  public final int hashCode() {
    // Adding 0.0 turns -0.0 into +0.0, so the hash agrees with equals, where -0.0 == 0.0.
    long bx = Double.doubleToLongBits(x + 0.0);
    long by = Double.doubleToLongBits(y + 0.0);
    return 31 * (int)(bx ^ (bx >>> 32)) + (int)(by ^ (by >>> 32));
  }

  @Override
  public final String toString() {
    // Prints degrees converted from x and y, not the raw planar values.
    return String.format("(lon=%.6f, lat=%.6f)", Geodesy.xToLon(this.x), Geodesy.mercatorYToLat(this.y));
  }

  public static PlanarPoint fromLonLat(double lon, double lat) {
    return new PlanarPoint(Geodesy.wrapX(lon), Geodesy.latToMercatorY(lat));
  }
  
  public final boolean isNear(PlanarPoint that) { 
    // Near means less than 1 meter apart by the latitude-scaled planar distance.
    return Geodesy.planarDistance(x, y, that.x, that.y) < 1.0; 
  }
  
  public final LonLat toLonLat() {
      return new LonLat(Geodesy.xToLon(x), Geodesy.mercatorYToLat(y));
  }
}
