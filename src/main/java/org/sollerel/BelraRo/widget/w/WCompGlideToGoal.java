/*
 * Shows the glide ratio needed to reach goal for the active task: the distance to goal divided by
 * the GPS altitude's height above the goal. For the competition task, the goal altitude is the
 * terrain elevation at the last turnpoint, falling back to its stored altitude; for other tasks it
 * is the goal waypoint's altitude. A headless-format toggle selects the formatter; it is created
 * in createDefaultSettings and read through a getter that throws while it is unset, so settings
 * must exist before the first getValue.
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
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.navig.Waypoint;
import org.sollerel.BelraRo.navig.WaypointCircle;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

import org.sollerel.BelraRo.util.UnitFormatter;

public final class WCompGlideToGoal extends ValueWidget {
    public WCompGlideToGoal(Context context) {
        super(context, R.string.wCompGlideToGoalTitle);
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList settings = super.createDefaultSettings();
        HeadlessWidget headlessWidget = new HeadlessWidget();
        // The toggle is stored through the setter, which rejects null, before it is added to the
        // settings list.
        set_wsHeadlessFormat(headlessWidget);
        settings.add(headlessWidget);
        return settings;
    }

    @Override
    public ColoredValue getValue() {
        org.sollerel.BelraRo.util.ValueFormatter formatter = (get_wsHeadlessFormat().checked) ?
                UnitFormatter2.glideHeadlessFormatter :
                UnitFormatter2.glideFormatter;

        MenuItem2 active = org.sollerel.BelraRo.navig.TaskManager.active;
        // TaskManager.active is dereferenced without a check and must be non-null here.
        TaskNavigation nav = active.target;

        if (nav != null) {
            SensorsLocation location = info.getLocation();
            if (location != null) {
                Double distanceToGoal = nav.distanceToGoal;
                if (distanceToGoal != null) {
                    Waypoint goalWaypoint = nav.goalWaypoint;
                    if (goalWaypoint != null) {
                        double goalAlt;
                        // The cast below holds because identity with TaskManager.competition,
                        // which is typed as TaskCompetition, guarantees the type.
                        if (active == org.sollerel.BelraRo.navig.TaskManager.competition) {
                            WaypointCircle wp = ((TaskCompetition) active).definition.getLastTurnpoint();
                            if (wp == null) {
                                // With no last turnpoint, goalAlt is NaN, so dalt is NaN, the
                                // positive check fails and nothing is shown.
                                goalAlt = Double.NaN;
                            } else {
                                double wt = NativeLibrary.getElevation(wp.currentPoint);
                                goalAlt = Double.isNaN(wt) ? wp.waypoint.alt : wt;
                            }
                        } else {
                            goalAlt = goalWaypoint.alt;
                        }
                        double dalt = location.altGps - goalAlt;
                        // Requiring a positive height avoids dividing by zero, or producing a
                        // negative ratio, at or below the goal altitude.
                        if (dalt > (double) 0) {
                            // Example: 8000 to goal, at a GPS altitude of 900 above a goal at 400,
                            // gives 8000 / 500 = 16.
                            FormattedValue formatted = formatter.round(distanceToGoal / dalt);

                            return new ColoredValue(
                                    formatted
                            );
                        }
                    }
                }

            }
        }
        return null;
    }

    public final void set_wsHeadlessFormat(HeadlessWidget headlessWidget) {
        Intrinsics.checkNotNullParameter(headlessWidget, "<set-?>");
        wsHeadlessFormat = headlessWidget;
    }

    /**
     * Throws instead of returning null when createDefaultSettings has not yet assigned the field.
     */
    public final HeadlessWidget get_wsHeadlessFormat() {
        HeadlessWidget headlessWidget = wsHeadlessFormat;
        if (headlessWidget != null) {
            return headlessWidget;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_wsHeadlessFormat");
            throw null;
        }
    }

    public HeadlessWidget wsHeadlessFormat;
}
