/*
 * Shows the active task's distance to goal, rounded down by the competition distance formatter,
 * whatever kind of task is active; it is blank when there is no navigation target or distance.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public final class WCompDistanceToGoal extends ValueWidget {
    public WCompDistanceToGoal(Context context) {
        super(context, R.string.wCompDistanceToGoalTitle);
    }

    @Override
    public final ColoredValue getValue() {
        MenuItem2 active = org.sollerel.BelraRo.navig.TaskManager.active;
        // TaskManager.active is dereferenced without a check, so an active item must exist
        // whenever this widget is polled.
        TaskNavigation target = active.target;
        if (target != null) {
            Number distanceToGoal = target.distanceToGoal;
            if (distanceToGoal != null) {
                Double dist = distanceToGoal.doubleValue();
                FormattedValue formatted = UnitFormatter2.compDistanceFormatter.floor(dist);
                return new ColoredValue(formatted);
            }
        }
        return null;
    }
}
