/*
 * Shows the time elapsed since info.waypointTime as hours and minutes. The end time is the current
 * fix time, or the GPS time when there is no fix; when not flying and info.lastTrackTime is set,
 * that time is used instead.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Locale;

import org.sollerel.BelraRo.events.DebugFlags;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WAirTime extends TextWidget {

    public final WidgetDisplayOptions textResult = new WidgetDisplayOptions();

    public WAirTime(Context context) {
        super(context, R.string.wAirTimeTitle, 8, 3);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public WidgetDisplayOptions getText() {
        SensorsLocation loc = info.getCurrentFix();
        long startTime = info.waypointTime;
        long time;
        if (loc != null) {
            time = loc.time;
        } else {
            time = info.getGpsTime();
        }
        WidgetDisplayOptions td = textResult;
        // A zero end time or a negative start time leaves the display empty; the same textResult
        // object is returned on every call with its items replaced.
        if (time == 0 || startTime < 0) {
            td.items = kotlin.collections.CollectionsKt.emptyList();
        } else {
            long lastTrackTime = info.lastTrackTime;
            if (!DebugFlags.isFlying && lastTrackTime >= 0) {
                time = lastTrackTime;
            }
            // Whole minutes, clamped at zero: a 95.5-minute span gives 95, shown as "1:35".
            time = Math.max((time - startTime) / 60000L, 0L);

            td.items = CollectionsKt.listOf(String.format(Locale.ENGLISH, "%d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(time / 60), Long.valueOf(time % 60)}, 2)));
        }
        return td;
    }
}
