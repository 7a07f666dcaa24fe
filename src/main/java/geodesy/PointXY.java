/*
 * Immutable pair of double coordinates.
 */
package geodesy;

public final class PointXY {
    public final double x;
    public final double y;

    public PointXY(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
