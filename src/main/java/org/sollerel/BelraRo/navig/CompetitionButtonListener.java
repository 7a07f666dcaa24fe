/*
 * Handles the three buttons of TaskCompetitionFragment, chosen by kind. Kinds 0 and 1 open a
 * TimePickerDialog for the start time or the deadline, and attach a TimeDismissListener that
 * writes the picked time when the dialog closes. Any other kind opens
 * TaskCompetitionConfigWaypoint to add a new waypoint.
 */
package org.sollerel.BelraRo.navig;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.ui.TimePickerDialog;

public final class CompetitionButtonListener implements View.OnClickListener {
  public final int kind;
  public final TaskCompetitionFragment owner;
  public final FragmentActivity activity;

  public CompetitionButtonListener(TaskCompetitionFragment owner, FragmentActivity activity, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0:
        TaskCompetitionFragment competitionFragment0 = this.owner;
        FragmentActivity activity0 = this.activity;
        int i = TaskCompetitionFragment.ZERO;
        competitionFragment0.getClass();
        // The picker opens on the first entry of turnpoints when there is one, and on 0 otherwise.
        Dialog dialog = new TimePickerDialog(TaskManager.competition.definition.turnpoints.isEmpty() ? 0 : (Integer) TaskManager.competition.definition.turnpoints.get(0), 0, activity0, false);
        dialog.setTitle(R.string.navCompTimeStart);
        // Dismiss kind 1 is the start-time branch of TimeDismissListener. The kinds cross over
        // here: button kind 0 pairs with dismiss kind 1.
        dialog.setOnDismissListener(new TimeDismissListener(competitionFragment0, v, 1));
        dialog.show();
        return;
      case 1:
        TaskCompetitionFragment competitionFragment1 = this.owner;
        FragmentActivity activity = this.activity;
        int i2 = TaskCompetitionFragment.ZERO;
        competitionFragment1.getClass();
        Dialog dialogD = new TimePickerDialog(TaskManager.competition.definition.deadline, 0, activity, false);
        dialogD.setTitle(R.string.navCompTimeDeadline);
        // Dismiss kind 0 stores the picked value as the competition deadline.
        dialogD.setOnDismissListener(new TimeDismissListener(competitionFragment1, v, 0));
        dialogD.show();
        return;
      default:
        TaskCompetitionFragment competitionFragment2 = this.owner;
        FragmentActivity activity2 = this.activity;
        int i3 = TaskCompetitionFragment.ZERO;
        competitionFragment2.getClass();
        Intent intent = new Intent(activity2, TaskCompetitionConfigWaypoint.class);
        // An index of -1 asks the waypoint screen for a new waypoint. NavClickListener passes a
        // row index here instead, to edit that row. Both use request code 0.
        intent.putExtra("EXTRA_INDEX", -1);
        competitionFragment2.startActivityForResult(intent, 0);
        return;
    }
  }
}
