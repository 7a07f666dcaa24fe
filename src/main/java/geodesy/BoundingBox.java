/*
 * Mutable rectangle in unit Mercator coordinates whose x range may cross the wrap seam, since
 * extend can push minX below 0 or maxX above 1. Boxes are built from points through extend, which
 * keeps each new x on whichever copy, a whole turn apart, lies nearer the box centre.
 * distanceSquaredTo uses wrapToCenter to bring a tested x into the same frame. expand and
 * normalize clamp y to [0,1].
 */
package geodesy;

import java.util.List;

public final class BoundingBox {

  public BoundingBox() {
  }
    
  public BoundingBox(double minX, double minY, double maxX, double maxY) {
    this.minX = minX;
    this.minY = minY;
    this.maxX = maxX;
    this.maxY = maxY;
  }

  /**
   * Starts as the single-point box at p1 and lets extend add p2, so an x gap larger than half a
   * turn is bridged across the seam rather than the long way.
   */
  public BoundingBox(PlanarPoint p1, PlanarPoint p2) {
    this.minX = p1.x;
    this.maxX = p1.x;
    this.minY = p1.y;
    this.maxY = p1.y;
    extend(p2);
  }

  public BoundingBox(PlanarPoint source, List<PlanarPoint> points) {
    this.minX = source.x;
    this.maxX = source.x;
    this.minY = source.y;
    this.maxY = source.y;
    for (PlanarPoint p : points) {
        extend(p);
    }
  }

  public double minX;
  public double minY;
  public double maxX;
  public double maxY;
  
  @Override
  public Object clone() {
    return new BoundingBox(this.minX, this.minY, this.maxX, this.maxY);
  }
  
  public void setYRange(double mY1, double mY2) {
      minX = 0.0;
      minY = mY1;
      maxX = 0.9999999;
      maxY = mY2;
  }

  public void setFromPoint(PlanarPoint a) {
    minX = a.x;
    maxX = a.x;
    minY = a.y;
    maxY = a.y;
  }
  
  /**
   * A negative minX means the box straddles the seam, so cx is accepted up to maxX or from minX+1
   * onward; e.g. minX=-0.1, maxX=0.1 accepts x=0.95, and x=-0.05 (shifted to 0.95) too.
   */
  public boolean containsXY(final double x, final double y) {
    if (y < this.minY || y > this.maxY)
        return false;
    final double cx = x < 0.0 ? x + 1.0 : x;
    if (this.minX >= 0.0)
        return (this.minX <= cx) && (cx <= this.maxX);
    else
        return (cx <= this.maxX) || (this.minX + 1.0 <= cx);
  }

  public boolean containsLonLat(LonLat pt) {
    double x = Geodesy.wrapX(pt.lon);
    if (minX >= 0.0) {
        if (x < minX || x > maxX)
            return false;
    } else {
        if (x > maxX && x < minX + 1.0)
            return false;
    }
    double y = Geodesy.latToMercatorY(pt.lat);
    return y >= minY && y <= maxY;
  }

   public void extend(PlanarPoint a) {
    if (minY > a.y) 
      minY = a.y;
    if (maxY < a.y) 
      maxY = a.y;
    // Only an x outside the current range is considered, shifted by a turn when more than half a
    // turn from the centre; e.g. a box at x=0.95 extended by x=0.02 gives mid 0.95, aX=1.02, so
    // maxX becomes 1.02.
    if (a.x < minX || maxX < a.x) {
      double mid = (minX + maxX) / 2;
      double aX = a.x;
      if (aX - mid > 0.5) 
        aX -= 1.0;
      if (aX - mid < -0.5)
        aX += 1.0;
      if (minX > aX) 
        minX = aX;
      if (maxX < aX) 
        maxX = aX;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof BoundingBox) {
        BoundingBox box = (BoundingBox) obj;
        return this.minX == box.minX 
           && this.maxX == box.maxX 
           && this.minY == box.minY 
           && this.maxY == box.maxY;
    } else {
        return false;
    }
  }
  
  public double distanceSquaredTo(double x, double y) {
     double wx = wrapToCenter(x);
     double dx;
     if (wx < minX) 
        dx = minX - wx;
     else if (maxX < wx) 
        dx = wx - maxX;
     else 
        dx = 0.0;
     double dy;
     if (y < minY) 
        dy = minY - y;
     else if (maxY < y) 
        dy = y - maxY;
     else 
        dy = 0.0;
     return dx*dx + dy*dy;
  }
  
  public void expand(double growth) {
      double expand = Geodesy.metersToLonDegrees(Geodesy.mercatorYToLat((minY+maxY)/2.0), growth);
      minX -= expand;  
      maxX += expand;  
      minY -= expand;  
      maxY += expand;  
      normalize();
  }  
  
  /**
   * A box a full turn wide or more is reset to exactly [0,1] in x, while narrower boxes keep any
   * negative minX; y is clamped to [0,1].
   */
  public void normalize() {
     if (maxX - minX >= 1.0) {
        minX = 0.0;
        maxX = 1.0;
     }
     if (minY < 0.0)
         minY = 0.0;
     if (maxY > 1.0)
         maxY = 1.0;
  }
  
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Double.valueOf(minX).hashCode(); 
    result = prime * result + Double.valueOf(maxX).hashCode();
    result = prime * result + Double.valueOf(minY).hashCode();
    result = prime * result + Double.valueOf(maxY).hashCode();
    return result;
  }

  /**
   * Returns the copy of x in [centre-0.5, centre+0.5); with centre 0.95, x=0.02 gives ox=-0.43,
   * wrapped to 0.57, result 1.02.
   */
  public double wrapToCenter(double x) {
    double centerX = (this.minX+this.maxX)/2.0;
    double x0 = centerX - 0.5;
    double ox = x - x0;
    ox = (ox >= 0 && ox < 1) ? ox : (ox - Math.floor(ox));
    return ox + centerX - 0.5;
  }

  @Override
  public String toString() {
    return String.format("(GGBoundingBox %.9f %.9f %.9f %.9f)", minX, minY, maxX, maxY);
  }
  
}
