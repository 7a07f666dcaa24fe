package org.sollerel.BelraRo.navig;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.util.UnitFormatter2;

/**
 * The earth model spinner of the competition task editor (R.array.prefEarthModel: WGS84 or the
 * FAI sphere): sets the task's earth model and shows the task distance measured with it.
 */
public final class EarthModelSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final TaskCompetitionFragment owner;
    public final TextView distanceView;
    public final int kind;

    public EarthModelSpinnerListener(TaskCompetitionFragment owner, TextView distanceView, int kind) {
        this.owner = owner;
        this.distanceView = distanceView;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // While the fragment fills its own widgets, a selection must not write back to the task.
        // The distance is still shown.
        if (!owner.updatingUi) {
            String model = owner.getResources().getStringArray(R.array.prefEarthModel)[position];
            // 2 = WGS84 ellipsoid, 1 = FAI sphere (as TaskDefinition.raceType is read)
            TaskManager.competition.setEarthModel("WGS84".equals(model) ? 2 : 1);
            owner.refreshWaypointList();
        }
        showDistance();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        showDistance();
    }

    private void showDistance() {
        TaskCompetition competition = TaskManager.competition;
        if (distanceView != null) {
            // With fewer than two turnpoints there is no distance, so "-" is shown.
            distanceView.setText(competition.turnpoints.size() > 1
                ? UnitFormatter2.distanceLongAdaptiveFormat.format(competition.totalDistance, true) : "-");
        }
    }
}
