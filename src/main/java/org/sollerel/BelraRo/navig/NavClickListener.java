/*
 * Handles two clicks on TaskCompetitionFragment, chosen by kind. Kind 0 is a waypoint row: it
 * opens TaskCompetitionConfigWaypoint for the index stored in the row's tag. Kind 1 appends a
 * start time to the competition, placed after the last time, and then adds the matching button.
 */
package org.sollerel.BelraRo.navig;

import android.content.Intent;
import android.view.View;

import org.sollerel.BelraRo.R;

public final class NavClickListener implements View.OnClickListener {
  public final int kind;
  public final TaskCompetitionFragment owner;

  @Override
  public final void onClick(View v) {
    switch (this.kind) {
      case 0:
        TaskCompetitionFragment competitionFragment0 = this.owner;
        int i = TaskCompetitionFragment.ZERO;
        competitionFragment0.getClass();
        v.setBackgroundResource(R.drawable.nav_comp_turnpointbg);
        Intent intent = new Intent(competitionFragment0.getActivity(), TaskCompetitionConfigWaypoint.class);
        // The tag is the row index that refreshWaypointList sets on each row. A row without an
        // Integer tag would throw here.
        intent.putExtra("EXTRA_INDEX", ((Integer) v.getTag()).intValue());
        competitionFragment0.startActivityForResult(intent, 0);
        return;
      default:
        TaskCompetitionFragment competitionFragment1 = this.owner;
        int i2 = TaskCompetitionFragment.ZERO;
        competitionFragment1.getClass();
        TaskCompetition competition = TaskManager.competition;
        int time = 0;
        TaskDefinition definition = competition.definition;
        int size = definition.turnpoints.size();
        // The next time follows the last entry by the same gap as the last two entries. For
        // example, 36000 and 36900 give 37800. With fewer than two entries, or when the last gap
        // is zero or negative, the gap is 600 seconds.
        int lastTime = size > 0 ? (Integer) definition.turnpoints.get(size - 1) : 0;
        if ((size < 2) || ((Integer) definition.turnpoints.get(size - 1) <= (Integer) definition.turnpoints.get(size - 2))) {
          time = lastTime + 600;
        } else {
          time = lastTime + (((Integer) definition.turnpoints.get(size - 1)) - (Integer) definition.turnpoints.get(size - 2));
        }
        // The cap keeps the time within the day: 86340 seconds displays as 23:59 through
        // formatTimeButton.
        if (time > 86340) {
          time = 86340;
        }
        // The append and the change notice run under the competition lock, the same lock
        // TimeDismissListener takes when it writes the deadline.
        synchronized (competition) {
          competition.timesStartOpen.add(time);
          competition.taskChanged();
        }
        // With no earlier entry, the new time becomes the start time and only the start button is
        // relabelled. Otherwise a gate button is inserted for the index size.
        if (size == 0) {
          TaskCompetitionFragment.formatTimeButton(competitionFragment1.startButton, time);
        } else {
          competitionFragment1.addTimeGateButton(size);
        }
        return;
    }
  }

  public NavClickListener(TaskCompetitionFragment owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }
}
