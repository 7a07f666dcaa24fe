/*
 * Immutable 2D vector whose equality uses Double.compare, so NaN components match each other and
 * 0.0 differs from -0.0.
 */
package org.sollerel.BelraRo.info;

public final class Vector2D {

    public final double x;
    public final double y;
    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Vector2D)) {
            return false;
        }
        Vector2D other = (Vector2D) o;
        if (Double.compare(x, other.x) != 0) {
            return false;
        }
        return Double.compare(y, other.y) == 0;
    }

    @Override
    public int hashCode() {
        long xBits = Double.doubleToLongBits(x);
        long yBits = Double.doubleToLongBits(y);
        // Folds each component's long bits to an int and combines them with 31, which stays
        // consistent with equals on NaN and signed zero.
        return (int) (xBits ^ xBits >>> 32) * 31 + (int) (yBits ^ yBits >>> 32);
    }

    @Override
    public String toString() {
        return "Vector(x=" + x + ", y=" + y + ")";
    }
}
