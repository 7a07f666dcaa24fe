/*
 * Immutable pair of float coordinates with value-based equality and a matching hash code.
 */
package org.sollerel.BelraRo.widget.helper;

public final class EdgePoint {
    public final float posX;
    public final float posY;

    public EdgePoint(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EdgePoint)) {
            return false;
        } else {
            EdgePoint that = (EdgePoint) other;
            // Float.compare and floatToIntBits compare bit patterns rather than using ==, so NaN
            // equals NaN and 0.0f differs from -0.0f, keeping equals consistent with hashCode.
            if (Float.compare(this.posX, that.posX) != 0) {
                return false;
            } else {
                return Float.compare(this.posY, that.posY) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = Float.floatToIntBits(this.posX);
        result = result * 31 + Float.floatToIntBits(this.posY);
        return result;
    }

    @Override
    public final String toString() {
        return "Edge(x=" + this.posX + ", y=" + this.posY + ")";
    }
}
