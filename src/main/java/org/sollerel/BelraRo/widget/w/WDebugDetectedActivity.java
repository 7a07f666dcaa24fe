package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

/** The activity the activity recognition detected last (in vehicle, on foot, still...) and its confidence. */
public final class WDebugDetectedActivity extends TextWidget {
    /** Names of the activity types of the activity recognition, by type number. */
    private static final String[] ACTIVITY_NAMES = {
            "IN_VEHICLE", "ON_BICYCLE", "ON_FOOT", "STILL", "UNKNOWN", "TILTING", "6", "WALKING", "RUNNING"
    };

    public final WidgetDisplayOptions text = new WidgetDisplayOptions();

    public WDebugDetectedActivity(Context context) {
        super(context, R.string.debug_wDebugDetectedActivity, 8, 3);
    }

    @Override
    public WidgetDisplayOptions getText() {
        int type = info.activityType.get();
        int confidence = info.activityConfidence.get();
        // Types outside the table, negative ones included, show as their number.
        String name = type >= 0 && type < ACTIVITY_NAMES.length ? ACTIVITY_NAMES[type] : String.valueOf(type);
        // One line, for example "STILL 87%".
        text.items = CollectionsKt.listOf(name + " " + confidence + "%");
        return text;
    }
}
