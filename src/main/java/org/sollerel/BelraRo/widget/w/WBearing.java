/*
 * Shows the direction of the last GPS fix, either as whole degrees or as a compass point depending
 * on a checkbox setting. An empty list is shown when there is no fix.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

import app.widget.settings.CheckBoxSetting;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

public final class WBearing extends TextWidget {
    public WBearing(Context ctx) {
        super(ctx, R.string.wBearingTitle, 5, 3);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        final var def = super.createDefaultSettings();
        def.add(degreesSetting = new CheckBoxSetting(R.string.wBearingShowDegrees, 0, "degrees", false));
        return def;
    }

    public CheckBoxSetting degreesSetting;
    /**
     * A single instance is reused: each getText call overwrites its items and returns the same
     * object.
     */
    public final WidgetDisplayOptions textResult = new WidgetDisplayOptions();

    @Override
    public WidgetDisplayOptions getText() {
        final var loc = info.getLastFix();

        if (loc != null) {
            final double angle = loc.bearingGps;
            final String result;

            final boolean showDegrees = degreesSetting.checked;

            // "%.0f" rounds to whole degrees, so 359.6 shows as "360°". The number is formatted
            // with the default locale.
            result = showDegrees ? String.format("%.0f°", angle) : UnitFormatter2.compassPoint(angle);

            textResult.items = CollectionsKt.listOf(result);
        } else {
            // With no fix the widget shows no text.
            textResult.items = CollectionsKt.emptyList();
        }

        return textResult;
    }
}
