/*
 * Holds a circle by centre and radius, like LayoutCirc but as a separate type. A LayoutCirc and a
 * LayoutCircf with the same numbers are never equal, because equals checks for this class.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutCircf extends LayoutItem {
    public final int centerX;
    public final int centerY;
    public final int radius;

    @Override
    public final String toString() {
        return "LayoutCircf(x=" + this.centerX + ", y=" + this.centerY + ", r=" + this.radius + ")";
    }

    /**
     * Values are stored as given, with no range check on the radius.
     */
    public LayoutCircf(int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LayoutCircf)) return false;
        LayoutCircf layoutCircf = (LayoutCircf) obj;
        if (this.centerX != layoutCircf.centerX) return false;
        if (this.centerY != layoutCircf.centerY) return false;
        if (this.radius != layoutCircf.radius) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Same hash formula as LayoutCirc, so circles of both types with the same numbers hash
        // alike yet are not equal.
        return (Integer.valueOf(this.centerX).hashCode() * 31 + Integer.valueOf(this.centerY).hashCode()) * 31 + Integer.valueOf(this.radius).hashCode();
    }
}
