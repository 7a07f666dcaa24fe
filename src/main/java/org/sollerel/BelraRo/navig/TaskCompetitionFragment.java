/*
 * Shows the competition task editor page: the start type, the goal type, the earth model, the
 * start and gate times, the deadline, and the list of waypoints. The page reads and writes the
 * shared TaskManager.competition. populateFields copies the competition into the widgets and then
 * rebuilds the gate buttons and the waypoint rows. The listener classes in this package write user
 * changes back to the competition and call the rebuild methods here. Every method that calls
 * findViewById needs rootView, which onCreateView sets. The task is saved on pause.
 */
package org.sollerel.BelraRo.navig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import geodesy.Geodesy;
import geodesy.LonLat;

import app.ui.clicks.ViewClickHandler;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.UnitFormatter2;

public class TaskCompetitionFragment extends Fragment {
  public static final int ZERO = 0;

  /**
   * One touch listener is shared by every waypoint row that refreshWaypointList builds.
   */
  public final TurnpointTouchListener touchListener = new TurnpointTouchListener();

  /**
   * Set by populateFields while it moves the spinners, so that SpinnerSelectionListener leaves the
   * competition unchanged.
   */
  public boolean updatingUi = false;

  public android.widget.Button startButton;

  public android.widget.Button deadlineButton;

  public View rootView;

  public android.widget.Spinner startTypeSpinner;

  public android.widget.Spinner goalTypeSpinner;

  public android.widget.Spinner earthModelSpinner;


  public TaskCompetitionFragment() {
  }

  /**
   * Drops the seconds and does not wrap the hours. For example, 37800 gives "10:30" and 90000
   * gives "25:00".
   */
  public static void formatTimeButton(android.widget.Button btn, int sec) {
    int m =  (sec / 60) % 60;
    int h =  sec / 3600;
    btn.setText(String.format("%02d:%02d", h, m));
  }

  /**
   * Index is a position in turnpoints and must be 1 or higher. Index 1 goes into the first slot of
   * the container, so the views stay in the order of their times.
   */
  public final void addTimeGateButton(int index) {
    ViewGroup containerTimeGates = (ViewGroup) rootView.findViewById(R.id.containerTimeGates);
    Button btn =
        (Button) LayoutInflater.from(getActivity()).inflate(R.layout.navigation_competition_timebutton, containerTimeGates, false);
    formatTimeButton(btn, (Integer) TaskManager.competition.definition.turnpoints.get(index));
    // The container is passed in so the click handler can find where the pressed button sits among
    // the gate buttons.
    btn.setOnClickListener(new ViewClickHandler(this, 5, containerTimeGates));
    containerTimeGates.addView(btn, index - 1); // -1 because start point is not a gate
  }

  /**
   * Refreshes the widgets from the competition. The order matters: the flag goes up first, then
   * the selections and labels are set, then the three rebuilds run, and only then does the flag
   * come down.
   */
  public final void populateFields() {
    updatingUi = true;
    TaskDefinition t = TaskManager.competition.definition;

    String[] values = getResources().getStringArray(R.array.navCompStartTypeValues);
    // A direction other than 1, 2 or 3 leaves the start-type spinner where it was.
    if (t.direction == 2) {
      startTypeSpinner.setSelection(AppUtils.indexOrDefault(0, "ELAPSED-TIME", values));
    } else if (t.direction == 3) {
      startTypeSpinner.setSelection(AppUtils.indexOrDefault(0, "TIME-GATES", values));
    } else if (t.direction == 1) {
      startTypeSpinner.setSelection(AppUtils.indexOrDefault(0, "RACE", values));
    }

    values = getResources().getStringArray(R.array.navCompGoalTypeValues);
    if (t.goalIsLine) {
      goalTypeSpinner.setSelection(AppUtils.indexOrDefault(0, "LINE", values));
    } else {
      goalTypeSpinner.setSelection(AppUtils.indexOrDefault(0, "CYLINDER", values));
    }

    values = getResources().getStringArray(R.array.prefEarthModel);
    // A raceType of 2 selects WGS84. Every other value selects FAI_SPHERE.
    if (t.raceType == 2) {
      earthModelSpinner.setSelection(AppUtils.indexOf("WGS84", values));
    } else {
      earthModelSpinner.setSelection(AppUtils.indexOf("FAI_SPHERE", values));
    }

    // With no turnpoints the start button keeps its previous label. The deadline is always
    // written.
    if (!t.turnpoints.isEmpty()) {
      formatTimeButton(startButton, (Integer) t.turnpoints.get(0));
    }
    formatTimeButton(deadlineButton, t.deadline);

    rebuildTimeGates();
    updateTimeGatesPanel();
    refreshWaypointList();

    updatingUi = false;
  }

  /**
   * Rebuilds the gate buttons from turnpoints. The first entry is the start time and has its own
   * button, so there are size minus one gate buttons. For example, three entries give two buttons.
   */
  public final void rebuildTimeGates() {
    TaskDefinition t = TaskManager.competition.definition;
    ((ViewGroup) rootView.findViewById(R.id.containerTimeGates)).removeAllViews();
    for (int i = 1; i < t.turnpoints.size(); i++) // skip start
    {
      addTimeGateButton(i);
    }
  }

  /**
   * Rebuilds one row for each gate and sums two totals. Before any gates are read it calls
   * recalculate, because the optimal points used for the leg distances come from that call.
   */
  public final void refreshWaypointList() {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    ViewGroup containerWaypoints = (ViewGroup) rootView.findViewById(R.id.containerWaypoints);
    containerWaypoints.removeAllViews();

    TaskCompetition t = TaskManager.competition;
    t.recalculate();
    TaskDefinition task = t.definition;
    List<WaypointCircle> waypoints = task.gates;
    double dist = 0;
    double distTurnpoints = 0;
    for (int i = 0; i < waypoints.size(); i++) {
      View container = inflater.inflate(R.layout.navigation_competition_waypoint, containerWaypoints, false);

      ((android.widget.TextView) container.findViewById(R.id.description))
        .setText(waypoints.get(i).waypoint.description);
      ((android.widget.TextView) container.findViewById(R.id.name))
        .setText(waypoints.get(i).waypoint.name);

      int start = task.sssType;
      // When sssType is non-zero, the first row is the takeoff and its radius is hidden. Every
      // other row shows its radius.
      if ((i != 0) || (start == 0)) {
        ((android.widget.TextView) container.findViewById(R.id.radius))
                 .setText(UnitFormatter2.formatterT.format((int) waypoints.get(i).radius, false));
      } else {
        container.findViewById(R.id.radius).setVisibility(View.INVISIBLE);
      }
      if (i >= 1) {
        LonLat previousPoint = waypoints.get(i - 1).optimalPoint;
        LonLat point = waypoints.get(i).optimalPoint;
        TaskCompetition competition = TaskManager.competition;
        // The leg value is Geodesy.bearing between the optimal points of this row and the previous
        // row. It is shown on the row and added to dist. A second sum, distTurnpoints, uses the
        // waypoint centres instead.
        double legDistance = Geodesy.bearing(previousPoint, point, competition.definition.raceType);
        ((android.widget.TextView) container.findViewById(R.id.distance))
                 .setText(UnitFormatter2.formatterS.format(legDistance, false));
        dist = dist + legDistance;

        distTurnpoints = distTurnpoints +
          Geodesy.bearing(waypoints.get(i - 1).waypoint.coord, waypoints.get(i).waypoint.coord,
                           competition.definition.raceType);
      } else {
        ((android.widget.TextView) container.findViewById(R.id.distance))
          .setText(UnitFormatter2.formatterS.format(0.0, false));
      }

      // All four markers are hidden first, because each row is inflated fresh and only the chosen
      // markers are shown again.
      container.findViewById(R.id.takeoff).setVisibility(View.INVISIBLE);
      container.findViewById(R.id.sss).setVisibility(View.INVISIBLE);
      container.findViewById(R.id.ess).setVisibility(View.INVISIBLE);
      container.findViewById(R.id.goal).setVisibility(View.INVISIBLE);

      int finish = task.earthModel;
      // The else-if chain gives each row at most one of takeoff, sss or ess, in that priority. So
      // with sssType 0, row 0 can carry the sss marker. The goal marker is checked on its own
      // below.
      if ((i == 0) && (start != 0)) {
        container.findViewById(R.id.takeoff).setVisibility(View.VISIBLE);
      } else if ((i == start) && (waypoints.size() > 1)) {
        container.findViewById(R.id.sss).setVisibility(View.VISIBLE);
      } else if (i == finish) {
        container.findViewById(R.id.ess).setVisibility(View.VISIBLE);
      }
      // The last row is the goal only when there are at least two rows, and it gets no goal marker
      // if it is also the ess index.
      if ((i == (waypoints.size() - 1)) && (waypoints.size() > 1)) {
        if (i != finish) {
          container.findViewById(R.id.goal).setVisibility(View.VISIBLE);
        }
        // For a line goal, the radius label shows the full line length. The cast applies only to
        // the radius, so a radius of 200.7 becomes 200 and then shows as 400.0.
        if (task.goalIsLine) {
          ((android.widget.TextView) container.findViewById(R.id.radius))
                   .setText(String.format("%s: %s", getString(R.string.navGoalLineTotalLength),
                                          UnitFormatter2.formatterT.format((int) waypoints.get(i).radius * 2.0,
                                                                      false)));
        }
      }

      // NavClickListener reads this tag as the waypoint index to edit.
      container.setTag(i);
      container.setOnClickListener(new NavClickListener(this, 0));
      container.setOnTouchListener(touchListener);
      containerWaypoints.addView(container);
    }

    // With fewer than two waypoints there is no leg, so both totals show "-".
    if (waypoints.size() > 1) {
      android.widget.TextView distanceReal = (android.widget.TextView) rootView.findViewById(R.id.distanceReal);
      distanceReal.setText(
        UnitFormatter2.formatterS.format(dist, false));

      android.widget.TextView distanceCenters = (android.widget.TextView) rootView.findViewById(R.id.distanceCenters);
      distanceCenters.setText(
        UnitFormatter2.formatterS.format(distTurnpoints, false));
    } else {
      ((android.widget.TextView) rootView.findViewById(R.id.distanceReal)).setText("-");
      ((android.widget.TextView) rootView.findViewById(R.id.distanceCenters)).setText("-");
    }
  }

  public final void updateTimeGatesPanel() {
    int visible = View.GONE;
    // The gate panel is visible only when the start type is 3 (TIME-GATES).
    if (TaskManager.competition.definition.direction == 3) {
      visible = View.VISIBLE;
    }
    rootView.findViewById(R.id.panelTimeGates).setVisibility(visible);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView is set before anything else, because populateFields and the rebuild methods look up
    // their views through it.
    rootView = inflater.inflate(R.layout.navigation_competition, container, false);

    FragmentActivity activity = getActivity();
    // Without an activity the layout is returned unwired, and populateFields is not called.
    if (activity == null) {
      return rootView;
    }

    android.widget.Spinner spinnerStartType = (android.widget.Spinner) rootView.findViewById(R.id.spinnerStartType);
    ArrayAdapter<CharSequence> adapterStartType =
            ArrayAdapter.createFromResource(activity, R.array.navCompStartType, android.R.layout.simple_spinner_item);
    adapterStartType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerStartType.setAdapter(adapterStartType);
    spinnerStartType.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
    // The spinner fields are assigned before populateFields runs, because that method sets their
    // selections.
    startTypeSpinner = spinnerStartType;

    android.widget.TextView td = (android.widget.TextView) rootView.findViewById(R.id.taskDistance);
    android.widget.Spinner sp = (android.widget.Spinner) rootView.findViewById(R.id.spinnerEarthModel);
    earthModelSpinner = sp;

    ArrayAdapter<CharSequence> adapter1 =
            ArrayAdapter.createFromResource(activity, R.array.prefEarthModelTexts, android.R.layout.simple_spinner_item);
    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    sp.setAdapter(adapter1);
    // The earth model spinner gets the task distance view and kind 1. Its listener is a different
    // class from the one on the other two spinners.
    sp.setOnItemSelectedListener(new EarthModelSpinnerListener(this, td, 1));

    android.widget.Spinner spinnerGoalType = (android.widget.Spinner) rootView.findViewById(R.id.spinnerGoalType);
    ArrayAdapter<CharSequence> adapterGoalType =
            ArrayAdapter.createFromResource(activity, R.array.navCompGoalType, android.R.layout.simple_spinner_item);
    adapterGoalType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerGoalType.setAdapter(adapterGoalType);
    spinnerGoalType.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
    goalTypeSpinner = spinnerGoalType;

    startButton = (android.widget.Button) rootView.findViewById(R.id.btnStartOpen);
    startButton.setOnClickListener(new CompetitionButtonListener(this, activity, 0));

    ((android.widget.Button) rootView.findViewById(R.id.btnAddStartTime))
      .setOnClickListener(new NavClickListener(this, 1));

    deadlineButton = (android.widget.Button)rootView.findViewById(R.id.btnTaskDeadline);
    deadlineButton.setOnClickListener(new CompetitionButtonListener(this, activity,  1));

    ((android.widget.Button) rootView.findViewById(R.id.btnAddWaypoint))
      .setOnClickListener(new CompetitionButtonListener(this, activity, 2));

    // Every listener is attached before this call, so the selections it makes reach the listeners
    // while updatingUi is still true.
    populateFields();

    return rootView;
  }

  @Override
  public final void onResume() {
    // Refreshes the widgets from the competition, so changes made in other screens, such as the
    // waypoint editor, appear when the page returns.
    populateFields();
    super.onResume();
  }

  @Override
  public final void onPause() {
    // Saves the task when the page is left, after all edits made here.
    TaskManager.save();
    super.onPause();
  }
}
