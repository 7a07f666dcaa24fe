package geodesy;

/**
 * Result of an inverse geodesic problem: the distance in meters between two points, the
 * initial azimuth at the start and the azimuth at the end (degrees from north, NaN when unknown).
 */
public final class GeodesicResult {
    private final double distance;
    private final double azimuth;
    private final double reverseAzimuth;

    /**
     * Nothing is checked or normalised here; the values are kept as given.
     */
    public GeodesicResult(double distance, double azimuth, double reverseAzimuth) {
        this.distance = distance;
        this.azimuth = azimuth;
        this.reverseAzimuth = reverseAzimuth;
    }

    public double distance() {
        return distance;
    }

    public double azimuth() {
        return azimuth;
    }

    public double reverseAzimuth() {
        return reverseAzimuth;
    }

    /**
     * bearing() and getBearing() both return the initial azimuth, never reverseAzimuth.
     */
    public double bearing() {
        return azimuth;
    }

    /**
     * getDistance() is the same value as distance().
     */
    public double getDistance() {
        return distance;
    }

    public double getBearing() {
        return azimuth;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof GeodesicResult)) {
            return false;
        }
        GeodesicResult r = (GeodesicResult) other;
        // Double.compare makes two results with NaN azimuths equal and tells 0.0 from -0.0,
        // consistent with hashCode.
        return Double.compare(distance, r.distance) == 0
                && Double.compare(azimuth, r.azimuth) == 0
                && Double.compare(reverseAzimuth, r.reverseAzimuth) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(distance);
        h = h * 31 + Double.hashCode(azimuth);
        return h * 31 + Double.hashCode(reverseAzimuth);
    }

    @Override
    public String toString() {
        return "GeodesicResult(distance=" + distance + ", azimuth=" + azimuth + ", reverseAzimuth=" + reverseAzimuth + ")";
    }
}
