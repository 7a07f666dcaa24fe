/*
 * Shows the screen brightness as a whole percentage. "!" is appended when the brightness is
 * overridden, and "?" replaces the value when no brightness is available or it is a fallback.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WBrightnessInfo extends TextWidget {
    public WBrightnessInfo(Context c) {
        super(c, R.string.wBrightnessInfoTitle, 5, 3);
    }

    public final WidgetDisplayOptions textResult = new WidgetDisplayOptions();

    @Override
    public WidgetDisplayOptions getText() {
        final var b = MainActivity.getBrightness();

        if (b == null) {
            textResult.items = CollectionsKt.listOf("?");
        } else {
            // A brightness of 0.42 gives "42". If overridden, the text becomes "42%!".
            final var br = String.format("%.0f", b.brightness * 100);
            final var o = b.overridden ? "!" : "";
            // A fallback value hides the percentage entirely and shows only "?".
            final var x = b.fallback ? "?" : br + "%" + o;
            textResult.items = CollectionsKt.listOf(x);
        }

        return textResult;
    }
}
