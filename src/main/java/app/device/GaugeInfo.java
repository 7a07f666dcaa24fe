/*
 * Immutable geometry of a gauge: a centre point, outer and inner radius, start and end values, and
 * a drawing direction.
 */
package app.device;

public final class GaugeInfo {
    public final short x;
    public final short y;
    public final int radius;
    public final int innerRadius;
    public final short start;
    public final short end;
    public final boolean clockwise;

    public GaugeInfo(final short x, final short y, final int radius, final int innerRadius, final short start, final short end, final boolean clockwise) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.innerRadius = innerRadius;
        this.start = start;
        this.end = end;
        this.clockwise = clockwise;
    }

    @Override
    public final String toString() {
        // Both radii are narrowed to short only for printing, so a stored 40000 shows as -25536
        // while the field keeps 40000.
        return "GaugeInfo{x=" + this.x + ", y=" + this.y + ", r=" + (short) this.radius + ", rin=" + (short) this.innerRadius + ", start=" + this.start + ", end=" + this.end + ", clockwise=" + this.clockwise + '}';
    }
}
