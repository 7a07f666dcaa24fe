/*
 * Holds a reference ellipsoid and derives its flattening and semi-minor axis once, in the
 * constructor, from the two defining values.
 */
package geodesy;

/** A reference ellipsoid given by its semi-major axis (meters) and inverse flattening. */
public final class Ellipsoid {
    public static final Ellipsoid WGS84 = new Ellipsoid("WGS84", 6378137.0, 298.257223563);
    public static final Ellipsoid DEFAULT = WGS84;

    private final String name;
    private final double semiMajorAxis;
    private final double inverseFlattening;
    private final double flattening;
    private final double semiMinorAxis;

    public Ellipsoid(String name, double semiMajorAxis, double inverseFlattening) {
        this.name = name;
        this.semiMajorAxis = semiMajorAxis;
        this.inverseFlattening = inverseFlattening;
        // For WGS84, f = 1 / 298.257223563 ≈ 0.0033528, and b = (1 − f) · a ≈ 6,356,752.3 m.
        this.flattening = 1.0 / inverseFlattening;
        this.semiMinorAxis = (1.0 - flattening) * semiMajorAxis;
    }

    public String name() {
        return name;
    }

    public double semiMajorAxis() {
        return semiMajorAxis;
    }

    public double semiMinorAxis() {
        return semiMinorAxis;
    }

    public double flattening() {
        return flattening;
    }

    public double inverseFlattening() {
        return inverseFlattening;
    }
}
