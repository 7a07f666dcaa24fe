/*
 * Normalizes a latitude and longitude pair once, in the constructor, and compares points by their
 * exact stored values.
 */
package geodesy;

/**
 * A point on the ellipsoid in degrees. The latitude is clamped to [-90, 90] and the
 * longitude wrapped into [-180, 180).
 */
public final class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        // Shifting by 180 before the remainder, and adding 360 after a negative result, maps 190
        // to −170, −190 to 170 and 180 to −180.
        double lon = (longitude + 180.0) % 360.0;
        if (lon < 0.0) {
            lon += 360.0;
        }
        this.longitude = lon - 180.0;
    }

    public double latitude() {
        return latitude;
    }

    public double longitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GeoPoint)) {
            return false;
        }
        GeoPoint p = (GeoPoint) other;
        // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, which matches
        // Double.hashCode.
        return Double.compare(latitude, p.latitude) == 0 && Double.compare(longitude, p.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "GeoPoint(" + latitude + ", " + longitude + ")";
    }
}
