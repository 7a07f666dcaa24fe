/*
 * Value object for a gauge layout item: the arc geometry of GlassGauge held as ints, plus the
 * value to show. Equality, hash and text form cover all eight fields.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutGauge extends LayoutItem {
    public final int originX;
    public final int originY;
    public final int radius;
    public final int innerRadius;
    public final int startAngle;
    public final int endAngle;
    public final boolean clockwise;
    /**
     * The value takes part in equality, so the same arc showing a different value counts as a
     * different item.
     */
    public final int value;

    @Override
    public final String toString() {
        return "LayoutGauge(x=" + this.originX + ", y=" + this.originY + ", r=" + this.radius + ", rin=" + this.innerRadius + ", start=" + this.startAngle + ", end=" + this.endAngle + ", clockwise=" + this.clockwise + ", value=" + this.value + ")";
    }

    /**
     * Argument order differs from field order: value comes before clockwise here. Swapping them
     * would not compile, because one is an int and the other a boolean, but callers must still
     * match this order.
     */
    public LayoutGauge(int originX, int originY, int radius, int innerRadius, int startAngle, int endAngle, int value, boolean clockwise) {
        this.originX = originX;
        this.originY = originY;
        this.radius = radius;
        this.innerRadius = innerRadius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.clockwise = clockwise;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LayoutGauge)) return false;
        LayoutGauge layoutGauge = (LayoutGauge) obj;
        if (this.originX != layoutGauge.originX) return false;
        if (this.originY != layoutGauge.originY) return false;
        if (this.radius != layoutGauge.radius) return false;
        if (this.innerRadius != layoutGauge.innerRadius) return false;
        if (this.startAngle != layoutGauge.startAngle) return false;
        if (this.endAngle != layoutGauge.endAngle) return false;
        if (this.clockwise != layoutGauge.clockwise) return false;
        if (this.value != layoutGauge.value) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the fields in declaration order, with clockwise as 1 or 0 before value. The
        // constructor's argument order plays no part.
        return (((((((Integer.valueOf(this.originX).hashCode() * 31 + Integer.valueOf(this.originY).hashCode()) * 31 + Integer.valueOf(this.radius).hashCode()) * 31 + Integer.valueOf(this.innerRadius).hashCode()) * 31 + Integer.valueOf(this.startAngle).hashCode()) * 31 + Integer.valueOf(this.endAngle).hashCode()) * 31 + (this.clockwise ? 1 : 0)) * 31) + Integer.valueOf(this.value).hashCode();
    }
}
