package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.Calendar;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.util.FormattedValue;
import org.sollerel.BelraRo.widget.ColoredValue;
import org.sollerel.BelraRo.widget.ValueWidget;

/** The time of the next start gate of the competition task (the last gate once all have opened). */
public final class WCompTimeAtStart extends ValueWidget {
    public WCompTimeAtStart(Context context) {
        super(context, R.string.wCompTimeAtStartTitle);
    }

    /**
     * Seconds of the day of the start gate of the active competition task at the given time (a gate
     * stays the current one for 15 minutes after it opened, as WNextTurnpointBase counts), or -1
     * when no competition task with start gates is active.
     */
    public static int nextStartGate(long time) {
        TaskCompetition competition = TaskManager.competition;
        if (TaskManager.active != competition || competition.timesStartOpen == null || competition.timesStartOpen.isEmpty()) {
            return -1;
        }
        // Seconds of the day of the GPS time, in the default calendar's time zone, so the gates
        // can be compared directly.
        int now = TaskCompetition.secondsOfDay(Calendar.getInstance(), time);
        for (Object gate : competition.timesStartOpen) {
            int t = ((Number) gate).intValue();
            // Gates are taken in list order, and the first one that opened less than 15 minutes
            // ago or is still ahead wins. For a gate at 36000 s with now at 36600 s, 36000 >
            // 35700, so it is still current.
            if (t > now - 15 * 60) {
                return t;
            }
        }
        // Once every gate is more than 15 minutes past, the last one in the list is kept.
        return ((Number) competition.timesStartOpen.get(competition.timesStartOpen.size() - 1)).intValue();
    }

    @Override
    public ColoredValue getValue() {
        int gate = nextStartGate(info.getGpsTime());
        // -1 means there is no competition task with gates, so no value is shown.
        if (gate < 0) {
            return null;
        }
        return new ColoredValue(new FormattedValue(TaskCompetition.formatTime(gate), null));
    }
}
