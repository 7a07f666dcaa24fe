/*
 * Click handler attached to one turnpoint row with that row's fixed index. A click makes that
 * index the editor's selection and calls updateSelection(false) so the editor reflects it.
 */
package org.sollerel.BelraRo.navig;

import android.view.View;

public final class WaypointSelectListener implements View.OnClickListener {
    public final TaskCompetitionConfigWaypoint config;
    public final int index;

    public WaypointSelectListener(TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint, int i) {
        this.config = taskCompetitionConfigWaypoint;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint = this.config;
        taskCompetitionConfigWaypoint.selectedIndex = this.index;
        taskCompetitionConfigWaypoint.updateSelection(false);
    }
}
