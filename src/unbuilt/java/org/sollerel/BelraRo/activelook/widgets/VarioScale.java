package org.sollerel.BelraRo.activelook.widgets;

/**
 * The scale of the glass vario widgets: a climb or sink rate as the percentage of the full scale
 * (4 m/s), so that the column's marks at 1, 2, 3 m/s fall on quarters and the gauge fills at 4 m/s.
 */
public final class VarioScale {
    public static final double FULL_SCALE = 4.0;

    private VarioScale() {
    }

    /** |vario| in percent of the full scale, 0..100. */
    public static int percent(double vario) {
        return (int) Math.min(100, Math.round(Math.abs(vario) * 100 / FULL_SCALE));
    }
}
