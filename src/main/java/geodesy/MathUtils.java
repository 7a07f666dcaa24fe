/*
 * Converts between degrees and radians by multiplying by the factor π/180 or 180/π.
 */
package geodesy;

/** Angle helpers of the geodesic code. */
public final class MathUtils {
    private MathUtils() {
    }

    public static double toRadians(double degrees) {
        return degrees * (Math.PI / 180.0);
    }

    public static double toDegrees(double radians) {
        return radians * (180.0 / Math.PI);
    }
}
