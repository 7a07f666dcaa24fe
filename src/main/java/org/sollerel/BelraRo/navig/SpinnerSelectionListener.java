/*
 * Writes the start type or goal type chosen in a TaskCompetitionFragment spinner to the shared
 * competition, and then refreshes the affected panels. Each callback first checks the fragment's
 * updatingUi flag. This keeps the selections that populateFields makes from being written back.
 */
package org.sollerel.BelraRo.navig;

import android.view.View;
import android.widget.AdapterView;

import org.sollerel.BelraRo.R;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
  public final int kind;
  public final TaskCompetitionFragment owner;

  public SpinnerSelectionListener(TaskCompetitionFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onItemSelected(AdapterView parent, View view, int position, long id) {
    int i = this.kind;
    TaskCompetitionFragment f = this.owner;
    switch (i) {
      case 0:
        if (!f.updatingUi) {
          String typ = f.getResources().getStringArray(R.array.navCompStartTypeValues)[position];
          // Maps the value strings to the same codes that populateFields reads from direction:
          // ELAPSED-TIME is 2, TIME-GATES is 3, and any other value, including RACE, is 1.
          TaskManager.competition.setStartType(typ.equals("ELAPSED-TIME") ? 2 : typ.equals("TIME-GATES") ? 3 : 1);
          f.rebuildTimeGates();
          f.updateTimeGatesPanel();
          return;
        }
        return;
      default:
        if (!f.updatingUi) {
          String goalValue = f.getResources().getStringArray(R.array.navCompGoalTypeValues)[position];
          // Only the exact value "LINE" makes the goal a line. Any other entry gives a cylinder.
          TaskManager.competition.setGoalLine(goalValue.equals("LINE"));
          f.refreshWaypointList();
          return;
        }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView parent) {
    int i = this.kind;
    TaskCompetitionFragment f = this.owner;
    switch (i) {
      case 0:
        if (!f.updatingUi) {
          // With no selection, the start type falls back to 1. Unlike onItemSelected, the gate
          // buttons are not rebuilt here.
          TaskManager.competition.setStartType(1);
          f.updateTimeGatesPanel();
          return;
        }
        return;
      default:
        if (!f.updatingUi) {
          TaskManager.competition.setGoalLine(false);
          f.refreshWaypointList();
          return;
        }
    }
  }
}
