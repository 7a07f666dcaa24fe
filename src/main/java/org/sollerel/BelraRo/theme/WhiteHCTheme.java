/*
 * Variant of WhiteTheme that keeps its drawing but sets text to black instead of cream and sizes
 * the three text styles from strokeUnit and the font scale.
 */
package org.sollerel.BelraRo.theme;

import android.graphics.Color;
import android.graphics.Typeface;

import app.widget.draw.ColorKind;

import org.sollerel.BelraRo.util.TextStyle;

public class WhiteHCTheme extends WhiteTheme {

    @Override
    public final void applyTextStyles(TextStyle tinyText, TextStyle smallText, TextStyle normalText, float fontScale) {
        tinyText.setStyle(Typeface.DEFAULT_BOLD, strokeUnit * 2.5f * fontScale, getColorForRole( ColorKind.NORMAL ));
        smallText.setStyle(Typeface.DEFAULT, strokeUnit * 2.0f * fontScale, getColorForRole( ColorKind.NORMAL ));
        normalText.setStyle(Typeface.DEFAULT_BOLD, strokeUnit * 2.0f * fontScale, getColorForRole( ColorKind.NORMAL ));
    }

    /**
     * Ordinals 0 and 8 give 0 (transparent), ordinals 4 to 6 give dark blue, and every other
     * ordinal gives black.
     */
    @Override
    public final int getRoleTextColor(ColorKind what) {
        // chosen by the kind's declaration order in ColorKind
        int ordinal = what.ordinal();
        if (ordinal != 0 && ordinal != 8) {
            if (ordinal != 4 && ordinal != 5 && ordinal != 6) {
                return Color.BLACK;
            }
            return Color.rgb( 0, 0, 80 );
        }
        return 0;
    }

    @Override
    public final int getDefaultTextColor() {
        return Color.BLACK;
    }

}
