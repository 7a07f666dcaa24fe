/*
 * Origin-anchored rectangle that stores only its far corner; toString prints the fixed 0 origin.
 */
package org.sollerel.BelraRo.activelook.glasslib;

/**
 * @see LayoutRect
 */
public final class LayoutRectf extends LayoutItem {

    public final int x2;

    public final int y2;

    @Override
    public final String toString() {
        return "LayoutRectf(x1=" + 0 + ", y1=" + 0 + ", x2=" + this.x2 + ", y2=" + this.y2 + ")";
    }

    public LayoutRectf(int x2, int y2) {
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LayoutRectf) {
                LayoutRectf rect = (LayoutRectf)other;
                if (this.x2 == rect.x2 && this.y2 == rect.y2) {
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
        // Gives x2*31+y2, the same value as a LayoutRect with that corner, for example 330 for
        // (10,20), yet the two never compare equal because equals checks the class.
        return (0 + this.x2) * 31 + this.y2;
    }
}
