/*
 * Builds the text lines of a task summary from the shared competition task, but only while that
 * task is the active one and has a definition; otherwise the widget gets an empty list. The list
 * holds the turnpoint count with the total distance, then a line of start gates and a deadline
 * line when those exist.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.TaskManager;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.TextWidget;
import org.sollerel.BelraRo.widget.WidgetDisplayOptions;

/** The competition task at a glance: turnpoints and length, the start gates and the deadline. */
public final class WCompTaskSummary extends TextWidget {
    /**
     * This object is reused on every getText call, and only its items list is replaced each time.
     */
    public final WidgetDisplayOptions summary = new WidgetDisplayOptions();

    public WCompTaskSummary(Context context) {
        super(context, R.string.wCompTaskSummaryTitle, 10, 4);
    }

    @Override
    public WidgetDisplayOptions getText() {
        TaskCompetition competition = TaskManager.competition;
        ArrayList<String> lines = new ArrayList<>();
        // This is an identity check: the competition object must be the one TaskManager marks
        // active.
        if (TaskManager.active == competition && competition.definition != null) {
            lines.add(getContext().getString(R.string.wCompTaskSummaryTurnpoints, competition.definition.turnpoints.size(),
                    UnitFormatter2.distanceLongUnitFormatter.formatShort(competition.totalDistance, 0, true).text));
            if (competition.timesStartOpen != null && !competition.timesStartOpen.isEmpty()) {
                StringBuilder gates = new StringBuilder();
                // Gates are held as untyped objects, so each is cast to Number and taken as whole
                // seconds of day. Two gates give "g1, g2", because the separator goes only between
                // entries.
                for (Object gate : competition.timesStartOpen) {
                    if (gates.length() > 0) {
                        gates.append(", ");
                    }
                    gates.append(TaskCompetition.formatTime(((Number) gate).intValue()));
                }
                lines.add(getContext().getString(R.string.wCompTaskSummaryStart, gates.toString()));
            }
            // A deadline of zero or less counts as unset and adds no line.
            if (competition.deadline > 0) {
                lines.add(getContext().getString(R.string.wCompTaskSummaryDeadline, TaskCompetition.formatTime(competition.deadline)));
            }
        }
        summary.items = lines;
        return summary;
    }
}
