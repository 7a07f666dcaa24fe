/*
 * Immutable longitude/latitude pair in degrees that forwards distance and destination requests to
 * Geodesy, choosing the ellipsoid when mode is 2.
 */
package geodesy;

public final class LonLat {
    public final double lon;
    public final double lat;
    
    public LonLat(double x, double y) {
        this.lon = x;
        this.lat = y;
    }
    
    /**
     * Only the start point is rounded, to a multiple of 1/600000 degree; e.g. lat 12.3456789
     * becomes 12.34567833. The result is in meters.
     */
    public final double distanceTo(LonLat b, int mode) {
        // round the start point to 0.0001 arc minutes
        LonLat fromCompound = new LonLat(
            Math.round(lon * 600_000.0) / 600_000.0,
            Math.round(lat * 600_000.0) / 600_000.0
        );
    	return Geodesy.bearing(fromCompound, b, mode);
    }
    
	public final LonLat destination(double bearing, double distance, int mode) {
		return mode == 2 ? 
				Geodesy.vincentyDestination(this, bearing, distance) : 
					Geodesy.destination(this, bearing, distance);
	}

    @Override
    public final boolean equals(Object obj) {
        // Each axis may differ by just under 1e-6 degrees, since the float literal widens slightly
        // below 1e-6, so near points compare equal.
        if (obj == null) {
            return false;
        } else if (obj instanceof LonLat) {
            LonLat that = (LonLat)obj;
            return Math.abs(that.lon - this.lon) < 1e-6f 
                    && Math.abs(that.lat - this.lat) < 1e-6f;
        } else {
            return false;
        }
    } 
    
    public final PlanarPoint toPlanar() {
        return new PlanarPoint(Geodesy.wrapX(lon), Geodesy.latToMercatorY(lat));
    }
    
    @Override
    public String toString() {
        return "LonLat{" +
                "lon=" + lon +
                ", lat=" + lat +
                '}';
    }
}
