/*
 * Shows the share of the task already flown as a percentage. For a competition task, it is 100
 * minus the rounded ratio of distance to ESS over the ESS distance, shown only when that ratio
 * lies from 0 to 100. For a waypoint task, it uses distance to goal over the sum of the leg
 * distances, with no range check. Other active items, or a missing target or distance, show
 * nothing.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.Arrays;

import kotlin.collections.CollectionsKt;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.navig.TaskToWaypoint;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

import org.sollerel.BelraRo.util.UnitFormatter;

public final class WCompPercentage extends ValueWidget {

    public WCompPercentage(Context context) {
        super(context, R.string.wCompSSPercentage, 8, 3);
    }

    @Override
    public final ColoredValue getValue() {
        ColoredValue result = null;
        MenuItem2 active = org.sollerel.BelraRo.navig.TaskManager.active;
        Double target;
        if (active instanceof TaskCompetition) {
            TaskCompetition menuItem = (TaskCompetition) active;
            TaskNavigation nav = menuItem.target;
            if (nav != null) {
                Number d = nav.distanceToESS;
                if (d != null) {
                    // Example: 30000 left of a 120000 ESS distance rounds to 25, which is shown as
                    // 75%.
                    target = Math.rint(100 * d.doubleValue() / (double) menuItem.essDistance);

                    int t = target.intValue();
                    // Restricts display to rounded ratios from 0 to 100; an infinite ratio from a
                    // zero essDistance converts to Integer.MAX_VALUE and is rejected.
                    if ((0 <= t) && (t < 101)) {
                        String text = String.format("%d%%", Arrays.copyOf(new Object[]{100 - t}, 1));
                        FormattedValue formatted = UnitFormatter.fromText(text);
                        result = new ColoredValue(
                                formatted);
                    }
                }
            }
        } else if (active instanceof TaskToWaypoint) {
            TaskToWaypoint menuItem = (TaskToWaypoint) active;

            Double goalDistance = menuItem.target != null ? menuItem.target.distanceToGoal : null;

            // More than one waypoint is needed, so there is at least one leg to sum.
            if (menuItem.waypoints.size() > 1 && goalDistance != null) {
                double totalDistance = CollectionsKt.sumOfDouble((Iterable) menuItem.distances);
                // Example: 5 left of legs summing to 20 gives 25, which is shown as 75%. Unlike
                // the competition case, any result is shown, so a distance above the total
                // produces a negative percentage.
                target = Math.rint((goalDistance * 100) / totalDistance);

                 int  t = target.intValue();
                String text = String.format("%d%%", Arrays.copyOf(new Object[]{100 - t}, 1));
                FormattedValue formatted = UnitFormatter.fromText(text);
                result = new ColoredValue(
                        formatted);
            }
        }
        return result;
    }
}
