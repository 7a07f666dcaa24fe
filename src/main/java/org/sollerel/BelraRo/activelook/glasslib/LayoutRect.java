/*
 * Immutable layout rectangle anchored at the origin: the constructor takes only the far corner and
 * fixes x1 and y1 at 0.
 */
package org.sollerel.BelraRo.activelook.glasslib;

/**
 * @see LayoutRectf
 */
public final class LayoutRect extends LayoutItem {

    public final int x1;

    public final int y1;

    public final int x2;

    public final int y2;

    @Override
    public final String toString() {
        return "LayoutRect(x1=" + this.x1 + ", y1=" + this.y1 + ", x2=" + this.x2 + ", y2=" + this.y2 + ")";
    }

    /**
     * Arguments are the far x, then the far y; for example LayoutRect(10,20) spans (0,0)-(10,20).
     */
    public LayoutRect(int x2, int y2) {
        this.x1 = 0;
        this.y1 = 0;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LayoutRect) {
                LayoutRect rect = (LayoutRect)other;
                if (this.x1 == rect.x1 && this.y1 == rect.y1 && this.x2 == rect.x2 && this.y2 == rect.y2) {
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
        // With x1 and y1 always 0, this reduces to x2*31+y2, for example 330 for (10,20).
        return ((this.x1 * 31 + this.y1) * 31 + this.x2) * 31 + this.y2;
    }
}
