package org.sollerel.BelraRo.config;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen size and scale derived from the display metrics
 */
public final class ScreenMetrics {

    public ScreenMetrics(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        this.oneDp = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1f,
                metrics);

        // pixels per millimetre
        final float pxPerMm = metrics.densityDpi / 25.4F;
        widthPx = metrics.widthPixels;
        heightPx = metrics.heightPixels;
        final double height = heightPx;
        final float diagonalPx = (int) Math.ceil(Math.sqrt(height * height + widthPx * widthPx));
        // 127 mm is the reference diagonal. Example at 480 dpi, about 18.9 px/mm: a 160 mm
        // diagonal gives 18.9 + 0.26 × 18.9 / 2 ≈ 21.4.
        final float referencePx = 127.0F * pxPerMm;
        // screens with a diagonal above 127 mm get a proportionally larger scale
        this.scale = !(diagonalPx <= referencePx) ? pxPerMm + (diagonalPx / referencePx - 1) * pxPerMm / 2 : pxPerMm;
    }

    public final float oneDp;
    public final int widthPx, heightPx;
    public final float scale;
}
