/*
 * Handles the dismissal of the time picker for one gate button in the gate container. It finds
 * which gate the button belongs to, then either deletes that gate when the picked value is
 * negative, or stores the new time and relabels the button.
 */
package org.sollerel.BelraRo.navig;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.sollerel.BelraRo.ui.TimePickerDialog;

public final class WaypointTimeDismissListener implements DialogInterface.OnDismissListener {
  public final TaskCompetitionFragment owner;
  public final ViewGroup container;
  public final View button;

  public WaypointTimeDismissListener(TaskCompetitionFragment owner, ViewGroup container, View button) {
    this.owner = owner;
    this.container = container;
    this.button = button;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
    TaskCompetitionFragment competitionFragment = this.owner;
    ViewGroup v = this.container;
    View button = this.button;
    int i = TaskCompetitionFragment.ZERO;
    competitionFragment.getClass();
    // ends one past the button's position, because the start time is not shown in the container
    int gateIndex = 0;
    View child;
    // Assumes the button is still a child of the container. For example, the first button, at
    // child 0, leaves gateIndex at 1, the first entry after the start time.
    do {
      child = v.getChildAt(gateIndex);
      gateIndex += 1;
    } while (child != button);
    int sec = ((TimePickerDialog) dialog).getSelectedSeconds();
    // A negative value means delete. The entry is removed under the competition lock, and then its
    // button is removed from the container, so the remaining buttons still line up with the
    // entries after it.
    if (sec < 0) {
      TaskCompetition competition = TaskManager.competition;
      synchronized (competition) {
        competition.timesStartOpen.remove(gateIndex);
        competition.taskChanged();
      }
      v.removeView(button);
      return;
    }
    // For a time of zero or more, the entry is updated in place and the button shows the new time.
    TaskManager.competition.setTimeGate(gateIndex, sec);
    TaskCompetitionFragment.formatTimeButton((Button) button, sec);
  }
}
