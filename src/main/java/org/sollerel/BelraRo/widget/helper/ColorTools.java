package org.sollerel.BelraRo.widget.helper;

import android.graphics.Color;

/** Colour helpers of the map overlay. */
public final class ColorTools {
    private ColorTools() {
    }

    /** The colour darkened to three quarters of its brightness, for the shaded side of a marker; alpha kept. */
    public static int shade(int color) {
        // Multiplying before dividing truncates once: 255 becomes 191, and 1 becomes 0.
        return Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
    }
}
