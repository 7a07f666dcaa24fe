/*
 * Shows, as a one-line text widget, 100 minus the rounded percentage that the task competition's
 * progress distance makes of its total distance, or an empty line when no task competition is
 * active or the ratio is NaN.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.navig.TaskCompetition;
import org.sollerel.BelraRo.navig.Competition;
import org.sollerel.BelraRo.navig.Navigation;
import org.sollerel.BelraRo.widget.TextWidget;

public class WCompSSPercentage extends TextWidget {
    /**
     * One-line buffer that every getText call overwrites and returns.
     */
    TextWidget.TextLines text;

    public WCompSSPercentage(Context context) {
        super(context, R.string.wCompSSPercentage, 8, 3);
        text= new TextWidget.TextLines(1);
        text.lines[0] = "";
    }

    @Override
    protected TextWidget.TextLines getText() {
        Competition competition = Navigation.getCompetition();
        if (competition instanceof TaskCompetition) {
            TaskCompetition comp = (TaskCompetition) competition;
            double totalTaskDist = comp.getTotalDistance();
            double ssDist = comp.getProgress().distance;
            // Example: progress 3 of a total of 12 gives 25.
            double percentage = ssDist * 100.0 / totalTaskDist;
            if (!Double.isNaN(percentage)) {
                long percLong = Math.round(percentage);
                // Values above 100 show 0, so the example above shows 75%; a zero total with
                // positive progress gives Infinity, which rounds to Long.MAX_VALUE and shows 0.
                if (percLong > 100) percLong = 0;
                else percLong = 100 - percLong;
                text.lines[0] = String.format("%d%%", percLong);
            } else {
                // the ratio is not a number: keep the empty string, no NaN % values
                text.lines[0] = "";
            }
        } else {
            text.lines[0] = "";
        }
        return text;
    }
}
