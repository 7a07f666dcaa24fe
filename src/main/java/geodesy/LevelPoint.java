/*
 * Planar point tagged with an integer level; equality and hashing ignore it.
 */
package geodesy;

public final class LevelPoint extends PlanarPoint {
    public LevelPoint(double x, double y, int level) {
        super(x, y);
        this.level = level;
    }

    public final int level;
}
