package org.sollerel.BelraRo.map;

import android.content.res.Resources;

import java.util.Locale;

import geodesy.ChartView;

/**
 * The map scale of a zoom index of the map widgets ({@link ChartView#ZOOM_SCALES}: pixels per
 * world width, powers of sqrt(2) from 256), as the ratio of ground distance to screen distance
 * at the equator on this display.
 */
public final class MapScale {
    /** Length of the equator in metres (WGS84). */
    public static final double EQUATOR_METERS = 40075016.686;

    private MapScale() {
    }

    /** The scale denominator N of "1:N" at the zoom index. */
    public static double forZoom(int zoom) {
        // Clamped to the valid indices of ZOOM_SCALES, so any int is accepted.
        int index = Math.max(0, Math.min(ChartView.MAX_ZOOM_INDEX, zoom));
        // At index 0, 256 px per world width: 40075016.686 / 256 ≈ 156 543 m per pixel.
        double metersPerPixel = EQUATOR_METERS / ChartView.ZOOM_SCALES[index];
        float xdpi = Resources.getSystem().getDisplayMetrics().xdpi;
        // Dots per inch to dots per metre. If the display reports no density, 160 dpi is assumed:
        // 160 / 0.0254 ≈ 6299 px/m, so index 0 gives about 1:986,000,000.
        double pixelsPerMeter = (xdpi > 0 ? xdpi : 160f) / 0.0254;
        return metersPerPixel * pixelsPerMeter;
    }

    /** The scale of the zoom index as text, "1:25,000". */
    public static String label(int zoom) {
        // Digits are grouped as the default locale does, e.g. "1:25,000" or "1:25.000".
        return String.format(Locale.getDefault(), "1:%,d", Math.round(forZoom(zoom)));
    }
}
