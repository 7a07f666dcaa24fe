/*
 * Shows the pilot's competition result from the shared TaskManager.competition state: a summary
 * line, the start time and the number of turnpoints reached. Flags derived from the current
 * turnpoint index and the recorded SSS and ESS times select the text for each field. The view is
 * filled when it is created and again on each resume. A Handler posts refreshTask 5000 ms after
 * resume, and onPause removes that post.
 */
package org.sollerel.BelraRo.navig;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.sollerel.BelraRo.DeviceWorker;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.Logger;

public class NavCompetitionResultFragment extends androidx.fragment.app.Fragment {

    public View rootView;
    /**
     * Runs refreshTask on the thread that created the fragment; onResume posts it and onPause
     * removes it.
     */
    public final Handler refreshHandler;
    public final DeviceWorker refreshTask;

    public static final int DEFAULT_STATE = 0;

    public NavCompetitionResultFragment() {
        super();

        refreshHandler = new Handler();
        refreshTask = new DeviceWorker(5, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navigation_competition_result, container, false);
        // A failure while filling the view is only logged, so the inflated layout is still
        // returned.
        try {
            updateResults();
        } catch (Throwable t) {
            Logger.logErrorException(t);
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        // Unlike onCreateView, this call has no try block, so an exception here ends onResume
        // before the refresh is posted.
        updateResults();
        refreshHandler.postDelayed(refreshTask, 5000);
        super.onResume();
    }

    @Override
    public final void onPause() {
        refreshHandler.removeCallbacks(refreshTask);
        super.onPause();
    }

    public final void updateResults() {
        TaskDefinition r = TaskManager.competition.definition;
        int progress = TaskManager.competition.currentIndex;
        TaskResult res = TaskManager.competition.result;
        // The start counts as taken only when the current index is past the SSS index, that index
        // is set (not negative) and an SSS time was recorded.
        boolean resTakeoff = progress > r.sssType &&
                r.sssType >= 0 &&
                res.timeSSS >= 0;
        // ESS counts only if the start counts, the index is past the ESS index and the ESS time is
        // not earlier than the SSS time.
        boolean resESS = resTakeoff && progress > r.earthModel &&
                res.timeESS >= res.timeSSS;
        // Goal means ESS was reached and the index equals the turnpoint count, so every gate has
        // been passed.
        boolean resGoal = resESS && progress == r.gates.size();

        // Distance flown is the total task distance minus the closest distance to goal, clamped at
        // zero. Example: 50000 − 52000 = −2000 is shown as 0.
        double distGoal = TaskManager.competition.totalDistance - res.minDistanceToGoal;
        if (distGoal < 0) {
            distGoal = 0;
        }

        // Stays −1 when the start is not taken, or when no listed start time is at or before
        // timeSSS.
        int sssTime = -1;
        if (resTakeoff) {
            // For direction 1 or 3, the loop keeps the last entry not later than timeSSS. With an
            // ascending list 3600, 4500, 5400 and timeSSS 5000, it stops at 5400 and leaves 4500.
            if (r.direction == 1 || r.direction == 3) {
                // last start gate that opened before the start was taken
                for (Integer ta : (List<Integer>) r.turnpoints) {
                    if (ta > res.timeSSS) {
                        break;
                    }
                    sssTime = ta;
                }
            } else {
                // For any other direction, the start time is the moment the pilot actually
                // crossed.
                sssTime = res.timeSSS;
            }
        }

        TextView summary = rootView.findViewById(R.id.resultSummary);
        if (resGoal) {
            summary.setText(String.format(
                    "%s: %s",
                    getString(R.string.navCompResultStatusGoal),
                    f0(res.timeESS - sssTime)));
        } else {
            // When the ESS was not reached, the label depends on DebugFlags.isFlying. The value
            // after it is the elapsed time if ESS was reached, otherwise the distance flown.
            String s_goal = getString((org.sollerel.BelraRo.events.DebugFlags.isFlying) ? R.string.navCompResultStatusFlown : R.string.navCompResultStatusBombout);
            if (resESS) {
                summary.setText(String.format(
                        "%s: %s",
                        s_goal,
                        f0(res.timeESS - sssTime)));
            } else {
                summary.setText(String.format(
                        "%s: %s",
                        s_goal,
                        org.sollerel.BelraRo.util.UnitFormatter2.distanceFormatter.formatValue(distGoal, false)));
            }
        }

        TextView sss = rootView.findViewById(R.id.resultSSS);
        if (resTakeoff && r.direction != 2) {

            // The delay between the gate opening and the actual start is shown as mm:ss under an
            // hour and as hh:mm:ss from an hour. Example: 500 s gives "08:20".
            int delta = res.timeSSS - sssTime;
            String delta_s;
            if (delta < 3600) {
                delta_s = String.format(Locale.ENGLISH, "%02d:%02d", (delta / 60) % 60, delta % 60);
            } else {
                delta_s = String.format(Locale.ENGLISH, "%02d:%02d:%02d", delta / 3600, (delta / 60) % 60, delta % 60);
            }
            sss.setText(String.format(
                    "%s: %s (+%s)",
                    getString(R.string.navCompResultSSSTime),
                    f0(res.timeSSS),
                    delta_s));
        } else if (resTakeoff) {
            sss.setText(String.format(
                    "%s: %s",
                    getString(R.string.navCompResultSSSTime),
                    f0(res.timeSSS)));
        } else {
            sss.setText(String.format(
                    "%s: ",
                    getString(R.string.navCompResultSSSTime)));
        }

        TextView turnpoints = rootView.findViewById(R.id.resultTurnpoints);
        // The count is the current index, minus one when the competition skips its first
        // turnpoint.
        turnpoints.setText(String.format(
                "%s: %d",
                getString(R.string.navCompResultTurnpoints),
                progress - (TaskManager.competition.skipsFirstTurnpoint() ? 1 : 0)));

    }

    /**
     * Turns seconds into hh:mm:ss with no wrap at 24 hours. Example: 3725 gives "01:02:05".
     */
    public static String f0(int room) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", room / 3600, (room / 60) % 60, room % 60);
    }
}
