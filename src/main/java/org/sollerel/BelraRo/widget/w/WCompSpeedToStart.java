package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.Calendar;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.navig.TaskNavigation;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/**
 * The speed needed to reach the start cylinder exactly when the next start gate opens: the distance
 * to the optimal point of the start over the time left. Nothing once the start was taken.
 */
public final class WCompSpeedToStart extends ValueWidget {
    public WCompSpeedToStart(Context context) {
        super(context, R.string.wCompSpeedToStartTitle);
    }

    @Override
    public ColoredValue getValue() {
        TaskCompetition competition = TaskManager.competition;
        long time = info.getGpsTime();
        int gate = WCompTimeAtStart.nextStartGate(time);
        TaskNavigation target = competition.target;
        // Null when no start gate is left (a negative gate), when there is no target, or when the
        // start was already taken.
        if (gate < 0 || target == null || competition.currentIndex > competition.sssIndex) {
            return null;
        }
        // gate counts seconds of the day, compared with the GPS time on the default calendar. Null
        // at or after the gate also keeps the division below from dividing by 0.
        int seconds = gate - TaskCompetition.secondsOfDay(Calendar.getInstance(), time);
        if (seconds <= 0) {
            return null;
        }
        // For example, 3000 to go in 600 s gives 5 per second.
        return new ColoredValue(UnitFormatter2.groundSpeedTenthsFormatter.format(target.distanceToOptimalTP / seconds, 0, true));
    }
}
