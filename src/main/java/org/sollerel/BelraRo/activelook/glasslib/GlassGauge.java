/*
 * Immutable description of a gauge arc: centre, outer and inner radius, start and end angle, and
 * direction. Two gauges with the same seven values are equal, so DualGauge objects wrapping them
 * are equal too.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class GlassGauge {
    /**
     * The centre and the angles are shorts, while both radii are ints. LayoutGauge holds the same
     * geometry as ints, plus a value.
     */
    public final short originX;
    public final short originY;
    public final int radius;
    public final int innerRadius;
    public final short startAngle;
    public final short endAngle;
    public final boolean clockwise;

    public GlassGauge(short originX, short originY, int radius, int innerRadius, short startAngle, short endAngle, boolean clockwise) {
        this.originX = originX;
        this.originY = originY;
        this.radius = radius;
        this.innerRadius = innerRadius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.clockwise = clockwise;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GlassGauge)) return false;
        GlassGauge glassGauge = (GlassGauge) obj;
        if (this.originX != glassGauge.originX) return false;
        if (this.originY != glassGauge.originY) return false;
        if (this.radius != glassGauge.radius) return false;
        if (this.innerRadius != glassGauge.innerRadius) return false;
        if (this.startAngle != glassGauge.startAngle) return false;
        if (this.endAngle != glassGauge.endAngle) return false;
        if (this.clockwise != glassGauge.clockwise) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the usual multiplier-31 hash over the fields in declaration order, with clockwise
        // adding 1 or 0 last. Equal gauges therefore always hash equal.
        int result = ((((((Short.valueOf(this.originX).hashCode() * 31 + Short.valueOf(this.originY).hashCode()) * 31 + Integer.valueOf(this.radius).hashCode()) * 31 + Integer.valueOf(this.innerRadius).hashCode()) * 31 + Short.valueOf(this.startAngle).hashCode()) * 31 + Short.valueOf(this.endAngle).hashCode()) * 31) + (this.clockwise ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "GlassGauge(x=" + ((int) this.originX) + ", y=" + ((int) this.originY) + ", r=" + this.radius + ", rin=" + this.innerRadius + ", start=" + ((int) this.startAngle) + ", end=" + ((int) this.endAngle) + ", clockwise=" + this.clockwise + ")";
    }
}
