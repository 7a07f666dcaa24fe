/*
 * Counts getText calls per wall-clock second and shows the total of the last completed second. The
 * counter fields persist between calls, so each call both reads them and advances them.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WDebugFPS extends TextWidget {
    public final WidgetDisplayOptions text = new WidgetDisplayOptions();
    public long lastSecond = -1;
    public int frameCount;
    public int lastFrameCount;

    @Override
    public WidgetDisplayOptions getText() {
        long t = System.currentTimeMillis() / 1000;
        // On the first call of a new second, the finished count is published and the counter
        // restarts. For example, 30 calls during second 100 show "30" throughout second 101. The
        // first call ever sees lastSecond -1 and shows 0.
        if (t != lastSecond) {
            lastFrameCount = frameCount;
            lastSecond = t;
            frameCount = 0;
        }

        text.setItems(CollectionsKt.listOf(String.format("%d", lastFrameCount)));
        frameCount++;
        return text;
    }

    public WDebugFPS(Context context) {
        super(context, R.string.debug_wDebugFps, 5, 3);
    }
}
