/*
 * Shows the glide ratio still needed to reach the ESS turnpoint of an active competition task: the
 * distance to ESS divided by the height of the GPS altitude above the terrain at that turnpoint. A
 * headless-format toggle added to the widget's settings chooses between two glide formatters.
 * createDefaultSettings must run before getValue, because getValue throws while the toggle is
 * unset.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import app.widget.settings.HeadlessWidget;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskDefinition;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

import org.sollerel.BelraRo.util.UnitFormatter;

public final class WCompGlideToESS extends ValueWidget {
    public WCompGlideToESS(Context context) {
        super(context, R.string.wCompGlideToEssTitle);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        // The toggle is appended after the base settings and kept in wsHeadlessFormat, so getValue
        // can read its checked state.
        ArrayList settings = super.createDefaultSettings();
        wsHeadlessFormat = new HeadlessWidget();
        settings.add(wsHeadlessFormat);
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        HeadlessWidget headlessWidget = wsHeadlessFormat;
        // Reading the toggle before createDefaultSettings has assigned it throws an
        // uninitialized-property exception instead of returning null.
        if (headlessWidget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_wsHeadlessFormat");
            throw null;
        }
        org.sollerel.BelraRo.util.ValueFormatter formatter = (headlessWidget.checked) ?
                UnitFormatter2.glideHeadlessFormatter :
                UnitFormatter2.glideFormatter;

        MenuItem2 active = org.sollerel.BelraRo.navig.TaskManager.active;
        TaskCompetition competition = active instanceof TaskCompetition ? (TaskCompetition) active : null;

        if (competition != null) {
            TaskNavigation target = competition.target;
            if (target != null) {
                Number distanceToESS = target.distanceToESS;
                if (distanceToESS != null) {
                    Double dist = distanceToESS.doubleValue();
                    SensorsLocation location = info.getLocation();
                    if (location != null) {
                        TaskDefinition taskDefinition = competition.definition;
                        // essIndex is range-checked against the gate list; a negative or too-large
                        // index leaves no ESS turnpoint, and the widget stays blank.
                        WaypointCircle wpt = taskDefinition.gates.size() > competition.essIndex && competition.essIndex >= 0 ?
                                (WaypointCircle) taskDefinition.gates.get(competition.essIndex) : null;

                        if (wpt != null) {
                            // There is no fallback to the waypoint altitude here, so a NaN
                            // elevation makes dalt NaN and the positive check below fails.
                            double wptElevation = NativeLibrary.getElevation(wpt.currentPoint);
                            double dalt = location.altGps - wptElevation;
                            // Only a positive height is used, which avoids dividing by zero or
                            // producing a negative ratio; at or below the terrain the widget is
                            // blank.
                            if (dalt > (double) 0) {
                                // Example: 12000 to ESS, with a GPS altitude of 1400 over terrain
                                // at 400, gives 12000 / 1000 = 12.
                                FormattedValue formatted = formatter.round(dist / dalt);
                                return new ColoredValue(
                                        formatted
                                );
                            }
                        }
                    }
                }

            }
        }
        return null;
    }

    /**
     * This is assigned in createDefaultSettings and is null until then.
     */
    public HeadlessWidget wsHeadlessFormat;
}
