/*
 * Shows the remaining distance to the end of speed section while a competition task is active,
 * rounded down by the competition distance formatter. It shows nothing once the current target
 * lies past the ESS turnpoint, or when no distance is known.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.MenuItem2;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

public final class WCompDistanceToESS extends ValueWidget {
    public WCompDistanceToESS(Context context) {
        super(context, R.string.wCompDistanceToESSTitle);
    }

    @Override
    public final ColoredValue getValue() {
        MenuItem2 menuItem = org.sollerel.BelraRo.navig.TaskManager.active;
        // Any other active item, including null, yields no competition and a blank widget.
        TaskCompetition competition = menuItem instanceof TaskCompetition ? (TaskCompetition) menuItem : null;

        if (competition != null) {
            TaskNavigation target = competition.target;
            if (target != null) {
                Number distanceToESS = target.distanceToESS;
                if (distanceToESS != null) {
                    Double dist = distanceToESS.doubleValue();
                    // This is true exactly when currentIndex is at most essIndex, so the value
                    // disappears once the current target lies beyond ESS.
                    if ((competition.currentIndex > competition.essIndex) ?  false :  true) {
                        FormattedValue formatted = UnitFormatter2.compDistanceFormatter.floor(dist.doubleValue());
                        return new ColoredValue(
                                formatted
                        );
                    }
                }

            }
        }
        return null;
    }
}
