/*
 * Click handler that moves the SSS marker (action 0) or the ESS marker (any other action) to the
 * turnpoint selected in the editor. It then refreshes the editor's list and controls. Nothing
 * happens while the selection is negative, meaning no turnpoint is chosen.
 */
package org.sollerel.BelraRo.navig;

import android.view.View;

public final class WaypointQuickActionListener implements View.OnClickListener {
    public final int action;
    public final TaskCompetitionConfigWaypoint config;

    public WaypointQuickActionListener(TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint, int i) {
        this.action = i;
        this.config = taskCompetitionConfigWaypoint;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint = this.config;
                // The marker goes to the selected index itself, and the editor's views are redrawn
                // so the marker shows at its new row.
                int newSss = taskCompetitionConfigWaypoint.selectedIndex;
                if (newSss >= 0) {
                    TaskManager.competition.setSssIndex(newSss);
                    taskCompetitionConfigWaypoint.updateList();
                    taskCompetitionConfigWaypoint.updateControls();
                    break;
                }
                break;
            default:
                TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint2 = this.config;
                int newEss = taskCompetitionConfigWaypoint2.selectedIndex;
                if (newEss >= 0) {
                    TaskManager.competition.setEssIndex(newEss);
                    taskCompetitionConfigWaypoint2.updateList();
                    taskCompetitionConfigWaypoint2.updateControls();
                    break;
                }
                break;
        }
    }
}
