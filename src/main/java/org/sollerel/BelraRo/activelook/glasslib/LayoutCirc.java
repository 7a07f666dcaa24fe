/*
 * Value object for a circle layout item given by its centre and radius, with field-by-field
 * equality and a matching hash.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutCirc extends LayoutItem {
    public final int centerX;
    public final int centerY;
    public final int radius;

    @Override
    public final String toString() {
        return "LayoutCirc(x=" + this.centerX + ", y=" + this.centerY + ", r=" + this.radius + ")";
    }

    /**
     * Values are stored as given, with no check, so a zero or negative radius is kept.
     */
    public LayoutCirc(int centerX, int centerY, int radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LayoutCirc)) return false;
        LayoutCirc layoutCirc = (LayoutCirc) obj;
        if (this.centerX != layoutCirc.centerX) return false;
        if (this.centerY != layoutCirc.centerY) return false;
        if (this.radius != layoutCirc.radius) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines centre x, centre y and radius in that order with multiplier 31, so equal
        // circles always hash equal.
        return (Integer.valueOf(this.centerX).hashCode() * 31 + Integer.valueOf(this.centerY).hashCode()) * 31 + Integer.valueOf(this.radius).hashCode();
    }
}
