/*
 * Writes the time picked in a TimePickerDialog to the shared competition when the dialog closes,
 * and relabels the pressed button. Kind 0 stores the task deadline under the competition lock. Any
 * other kind sets the start time, which is time gate 0. CompetitionButtonListener creates both
 * kinds.
 */
package org.sollerel.BelraRo.navig;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.sollerel.BelraRo.ui.TimePickerDialog;

public final class TimeDismissListener implements DialogInterface.OnDismissListener {
  public final int kind;
  public final TaskCompetitionFragment owner;
  public final View button;

  public TimeDismissListener(TaskCompetitionFragment owner, View view, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.button = view;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    switch (this.kind) {
      case 0:
        TaskCompetitionFragment competitionFragment0 = this.owner;
        View view0 = this.button;
        int i = TaskCompetitionFragment.ZERO;
        competitionFragment0.getClass();
        // The picked value is read on every dismissal, so closing the dialog without changes
        // writes back the value it showed.
        int sec = ((TimePickerDialog) dialog).getSelectedSeconds();
        TaskCompetition competition = TaskManager.competition;
        synchronized (competition) {
          competition.deadline = sec;
          competition.taskChanged();
        }
        TaskCompetitionFragment.formatTimeButton((Button) view0, sec);
        return;
      default:
        TaskCompetitionFragment competitionFragment1 = this.owner;
        int i2 = TaskCompetitionFragment.ZERO;
        competitionFragment1.getClass();
        int seconds = ((TimePickerDialog) dialog).getSelectedSeconds();
        // On an empty list, adding the value first means index 0 exists when setTimeGate writes
        // it.
        if (TaskManager.competition.timesStartOpen.isEmpty()) TaskManager.competition.timesStartOpen.add(seconds);
        TaskManager.competition.setTimeGate(0, seconds);
        TaskCompetitionFragment.formatTimeButton((Button) this.button, seconds);
        return;
    }
  }
}
