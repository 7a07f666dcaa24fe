/*
 * Immutable layout point with value equality on x and y.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutPoint extends LayoutItem {

    public final int x;

    public final int y;

    @Override
    public final String toString() {
        return (new StringBuilder())
        .append("LayoutPoint(x=").append(this.x)
        .append(", y=").append(this.y).append(")")
        .toString();
    }

    public LayoutPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LayoutPoint) {
                LayoutPoint point = (LayoutPoint)other;
                if (this.x == point.x && this.y == point.y) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // For example (2,3) hashes to 65; (0,65) collides with it, but equals still tells the two
        // apart.
        return this.x * 31 + this.y;
    }
}
