/*
 * Shows the configured competition task and lets the user jump to another turnpoint. updateSummary
 * fills the start type with its start times, the goal type with the last turnpoint's radius, and
 * the deadline. It then rebuilds one row per gate, showing name, description, radius, leg distance
 * and a takeoff, SSS, ESS or goal marker. Tapping any row except the current one opens a Yes/No
 * dialog. Yes writes the row's index to TaskManager.competition, saves it and redraws everything.
 */
package org.sollerel.BelraRo.navig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import geodesy.Geodesy;
import geodesy.LonLat;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;

public class NavCompetitionSwitchFragment extends androidx.fragment.app.Fragment {

    public View switchView;

    public static final int DEFAULT_STATE = 0;

    public NavCompetitionSwitchFragment() {
        super();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        switchView = inflater.inflate(R.layout.navigation_competition_switch, container, false);
        return switchView;
    }

    @Override
    public final void onResume() {
        try {
            updateSummary();
        } catch (Throwable t) {
            Logger.logErrorException(t);
        }
        super.onResume();
    }

    public final void updateSummary() {
        if (switchView != null) {
            TaskDefinition r = TaskManager.competition.definition;

            // The values and labels arrays are parallel: the position of a fixed value string in
            // the values array selects the displayed label at the same position.
            String[] startType_values = getResources().getStringArray(R.array.navCompStartTypeValues);
            String[] startType_labels = getResources().getStringArray(R.array.navCompStartType);

            String startType_s = "";
            // Direction 2 is elapsed time and 3 is time gates. Every other value, including 1, is
            // shown as a race.
            if (r.direction == 2) {
                startType_s = startType_labels[AppUtils.indexOf("ELAPSED-TIME", startType_values)];
            } else if (r.direction == 3) {
                startType_s = startType_labels[AppUtils.indexOf("TIME-GATES", startType_values)];
            } else {
                startType_s = startType_labels[AppUtils.indexOf("RACE", startType_values)];
            }

            // Each start time is appended as HH:mm. Example: a race with 43200 and 44100 reads
            // "<label> 12:00 12:15".
            for (Integer ta : (List<Integer>) r.turnpoints) {
                startType_s = new StringBuilder(startType_s).append(" ").append(formatTimeHm(ta)).toString();
            }

            TextView sss = switchView.findViewById(R.id.sss);
            sss.setText(startType_s);

            TextView goalType = switchView.findViewById(R.id.goalType);
            String[] goalType_values = getResources().getStringArray(R.array.navCompGoalTypeValues);
            String[] goalType_labels = getResources().getStringArray(R.array.navCompGoalType);
            String goalType_s;
            if (r.goalIsLine) {
                goalType_s = goalType_labels[AppUtils.indexOf("LINE", goalType_values)];
            } else {
                goalType_s = goalType_labels[AppUtils.indexOf("CYLINDER", goalType_values)];
            }
            // The radius comes from the last turnpoint. A line goal shows it twice, as "r + r",
            // and a cylinder shows it once.
            if (r.gates.size() >= 1) {
                WaypointCircle goalt = r.getLastTurnpoint();
                if (goalt != null) {
                    String radius = org.sollerel.BelraRo.util.UnitFormatter2.radiusFormatter.formatValue(goalt.radius, false);
                    if (r.goalIsLine) {
                        goalType_s = new StringBuilder(goalType_s).append(String.format(" %s + %s", radius, radius)).toString();
                    } else {
                        goalType_s = new StringBuilder(goalType_s).append(String.format(" %s", radius)).toString();
                    }
                }
            }
            goalType.setText(goalType_s);

            TextView deadLine = switchView.findViewById(R.id.deadline);
            deadLine.setText(formatTimeHm(r.deadline));
        }
        // The turnpoint rows are rebuilt after the header fields.
        rebuildWaypointViews();
    }

    /**
     * Drops the seconds and does not wrap hours. Example: 45900 gives "12:45".
     */
    public static String formatTimeHm(int room) {
        return String.format(Locale.ENGLISH, "%02d:%02d", room / 3600, (room / 60) % 60);
    }

    public final void rebuildWaypointViews() {
        LayoutInflater inflater = getLayoutInflater();

        ViewGroup x = switchView.findViewById(R.id.containerWaypoints);
        // Old rows are removed first, so repeated calls do not stack duplicates.
        x.removeAllViews();

        TaskDefinition r = TaskManager.competition.definition;
        for (int i = 0; i < r.gates.size(); i++) {
            View wp = inflater.inflate(R.layout.navigation_competition_waypoint, x, false);

            TextView name = wp.findViewById(R.id.name);
            name.setText(((WaypointCircle) r.gates.get(i)).waypoint.name);
            TextView description = wp.findViewById(R.id.description);
            description.setText(((WaypointCircle) r.gates.get(i)).waypoint.description);

            TextView radius = wp.findViewById(R.id.radius);
            // A nonzero SSS index makes row 0 a takeoff: its radius is hidden and it gets the
            // takeoff marker.
            int wptype = r.sssType;
            if (i == 0 && wptype != 0) {
                wp.findViewById(R.id.radius).setVisibility(View.INVISIBLE);
            } else {
                radius.setText(org.sollerel.BelraRo.util.UnitFormatter2.radiusFormatter.formatValue(((WaypointCircle) r.gates.get(i)).radius, false));
            }
            // From the second row on, the leg value is Geodesy.bearing between the previous and
            // current optimal points, called with raceType and shown through the distance
            // formatter. The first row shows 0.
            if (i >= 1) {
                LonLat loc0 = ((WaypointCircle) r.gates.get(i - 1)).optimalPoint;
                LonLat loc1 = ((WaypointCircle) r.gates.get(i)).optimalPoint;
                double distance = Geodesy.bearing(loc0, loc1, r.raceType);
                TextView distanceTv = wp.findViewById(R.id.distance);
                distanceTv.setText(org.sollerel.BelraRo.util.UnitFormatter2.distanceFormatter.format(distance));

            } else {
                TextView distance = wp.findViewById(R.id.distance);
                distance.setText(org.sollerel.BelraRo.util.UnitFormatter2.distanceFormatter.format(0));
            }

            // All four markers are hidden, then at most one is shown. Precedence is takeoff, SSS,
            // ESS, then goal, so a last row that is also the ESS shows only ESS.
            wp.findViewById(R.id.takeoff).setVisibility(View.INVISIBLE);
            wp.findViewById(R.id.sss).setVisibility(View.INVISIBLE);
            wp.findViewById(R.id.ess).setVisibility(View.INVISIBLE);
            wp.findViewById(R.id.goal).setVisibility(View.INVISIBLE);
            if (wptype != 0 && i == 0) {
                wp.findViewById(R.id.takeoff).setVisibility(View.VISIBLE);
            } else if (i == wptype) {
                wp.findViewById(R.id.sss).setVisibility(View.VISIBLE);
            } else if (i == r.earthModel) {
                wp.findViewById(R.id.ess).setVisibility(View.VISIBLE);
            } else if (i == (r.gates.size() - 1)) {
                wp.findViewById(R.id.goal).setVisibility(View.VISIBLE);
            }

            TaskCompetition comp = TaskManager.competition;
            // The current turnpoint gets its own background and no listeners, so it cannot be
            // chosen again.
            if (i == comp.currentIndex) {
                wp.setBackgroundResource(R.drawable.nav_comp_turnpointbg_view_current);
            } else {
                wp.setOnTouchListener(touchListener);
                wp.setBackgroundResource(R.drawable.nav_comp_turnpointbg_view);
                wp.setOnClickListener(this::confirmSwitchTurnpoint);
            }
            // The row index is stored as the tag; the dialog reads it back as the new current
            // index.
            wp.setTag(i);

            x.addView(wp);

        }
    }

    /**
     * One touch listener instance is shared by every selectable row.
     */
    public final TurnpointTouchListener touchListener = new TurnpointTouchListener();

    /** A tap on a turnpoint row: asks whether to navigate to that turnpoint from now on. */
    public final void confirmSwitchTurnpoint(View row) {
        androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        b.setTitle(R.string.navCompSwitchTurnpointDialogTitle);
        b.setMessage(R.string.navCompSwitchTurnpointDialogMessage);
        b.setNegativeButton(R.string.dlgNo, new org.sollerel.BelraRo.activelook.DialogClickHandler(6, row));
        b.setOnCancelListener(dialog -> row.setBackgroundResource(R.drawable.nav_comp_turnpointbg_view));
        b.setPositiveButton(R.string.dlgYes, (dialog, which) -> {
            TaskManager.competition.setCurrentIndex((Integer) row.getTag());
            TaskManager.save();
            updateSummary();
        });
        b.show();
    }
}
