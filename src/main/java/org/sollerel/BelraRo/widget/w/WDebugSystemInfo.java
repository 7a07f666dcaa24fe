/*
 * Shows three lines of JVM heap figures from Runtime: free, total and maximum memory, each passed
 * through UnitFormatter2.formatBytes.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WDebugSystemInfo extends TextWidget {
    /**
     * One display holder is reused, and each getText call replaces its items with fresh readings.
     */
    public final WidgetDisplayOptions text = new WidgetDisplayOptions();

    @Override
    public WidgetDisplayOptions getText() {
        // freeMemory is the unused part of totalMemory, the heap currently reserved, while
        // maxMemory is the most the heap may grow to.
        Runtime runtime = Runtime.getRuntime();
        text.setItems(CollectionsKt.listOf(
                String.format("freeMemory: %s", UnitFormatter2.formatBytes(runtime.freeMemory())),
                String.format("totalMemory: %s", UnitFormatter2.formatBytes(runtime.totalMemory())),
                String.format("maxMemory: %s", UnitFormatter2.formatBytes(runtime.maxMemory()))
        ));
        return text;
    }

    public WDebugSystemInfo(Context context) {
        super(context, R.string.debug_wDebugSystemInfo, 5, 3);
    }
}
