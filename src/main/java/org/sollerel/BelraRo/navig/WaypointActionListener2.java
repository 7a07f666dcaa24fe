/*
 * Click handler for the turnpoint editor; the action code picks its behaviour. 0 and 1 swap the
 * selected turnpoint with its neighbour above or below, shifting the SSS and ESS markers so they
 * stay with their turnpoints. 2 asks before deleting, and any other code clears the selection and
 * starts adding a turnpoint. Swaps run while holding the lock on TaskManager.competition and call
 * notifyChanged there. The editor's selection and views are updated after the lock is released,
 * and only when a swap happened.
 */
package org.sollerel.BelraRo.navig;

import android.view.View;

import java.util.ArrayList;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.activelook.DialogClickHandler;

public final class WaypointActionListener2 implements View.OnClickListener {
    /**
     * 0 means up, 1 down, 2 delete, and any other value add.
     */
    public final int action;
    public final TaskCompetitionConfigWaypoint config;

    public WaypointActionListener2(TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint, int i) {
        this.action = i;
        this.config = taskCompetitionConfigWaypoint;
    }

    /** Swaps the selected turnpoint with the next one, moving the SSS/ESS markers along where needed. */
    private final void moveWaypointDown() {
        int swapped;
        TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint = this.config;
        int defaultState = TaskCompetitionConfigWaypoint.DEFAULT_STATE;
        TaskCompetition taskCompetition = TaskManager.competition;
        int index = taskCompetitionConfigWaypoint.selectedIndex;
        synchronized (taskCompetition) {
            swapped = 0;
            // A swap needs a successor, so the index must be in 0..size−2. A negative selection,
            // or the last turnpoint, leaves everything unchanged.
            if (index >= 0 && index <= taskCompetition.turnpoints.size() - 2) {
                int ess = taskCompetition.essIndex;
                // An ESS on the moved turnpoint moves down with it. An SSS on it moves down only
                // when the ESS is unset or more than one step below, so SSS and ESS never trade
                // places. Example: SSS 2, ESS 3, index 2 leaves SSS at 2.
                if (ess == index) {
                    taskCompetition.setEssIndex(ess + 1);
                } else {
                    int sss = taskCompetition.sssIndex;
                    if (sss == index) {
                        if (ess > index + 1 || ess < 0) {
                            taskCompetition.setSssIndex(sss + 1);
                        }
                    } else if (ess == index + 1) {
                        taskCompetition.setEssIndex(ess - 1);
                    } else if (sss == index + 1) {
                        taskCompetition.setSssIndex(sss - 1);
                    }
                }
                Object obj = taskCompetition.turnpoints.get(index + 1);
                WaypointCircle waypointCircle = (WaypointCircle) obj;
                ArrayList arrayList = taskCompetition.turnpoints;
                arrayList.set(index + 1, arrayList.get(index));
                taskCompetition.turnpoints.set(index, waypointCircle);
                // Listeners are notified while the lock is still held, after both list slots have
                // been written.
                taskCompetition.notifyChanged();
                swapped = 1;
            }
        }
        if (swapped != 0) {
            // The selection follows the moved turnpoint to its new position.
            taskCompetitionConfigWaypoint.selectedIndex++;
            taskCompetitionConfigWaypoint.updateList();
            taskCompetitionConfigWaypoint.updateControls();
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint = this.config;
                int defaultState = TaskCompetitionConfigWaypoint.DEFAULT_STATE;
                TaskCompetition taskCompetition = TaskManager.competition;
                int index = taskCompetitionConfigWaypoint.selectedIndex;
                boolean moved = false;
                // swap the selected turnpoint with the previous one, moving the SSS/ESS markers along where needed
                synchronized (taskCompetition) {
                    // Index 0 has no predecessor, and a negative index means nothing is selected;
                    // both do nothing.
                    if (index > 0) {
                        int sss = taskCompetition.sssIndex;
                        // Mirror of the downward rules: the ESS on the moved turnpoint moves up
                        // only if the SSS is more than one step above. Example: SSS 2, ESS 3,
                        // index 3 keeps ESS at 3.
                        if (sss == index) {
                            taskCompetition.setSssIndex(sss - 1);
                        } else {
                            int ess = taskCompetition.essIndex;
                            if (ess == index) {
                                if (sss < index - 1) {
                                    taskCompetition.setEssIndex(ess - 1);
                                }
                            } else if (sss == index - 1) {
                                taskCompetition.setSssIndex(sss + 1);
                            } else if (ess == index - 1) {
                                taskCompetition.setEssIndex(ess + 1);
                            }
                        }
                        Object obj = taskCompetition.turnpoints.get(index - 1);
                        WaypointCircle waypointCircle = (WaypointCircle) obj;
                        ArrayList arrayList = taskCompetition.turnpoints;
                        arrayList.set(index - 1, arrayList.get(index));
                        taskCompetition.turnpoints.set(index, waypointCircle);
                        taskCompetition.notifyChanged();
                        moved = true;
                    }
                }
                if (moved) {
                    taskCompetitionConfigWaypoint.selectedIndex--;
                    taskCompetitionConfigWaypoint.updateList();
                    taskCompetitionConfigWaypoint.updateControls();
                    break;
                }
                break;
            case 1:
                moveWaypointDown();
                break;
            case 2:
                int defaultState2 = TaskCompetitionConfigWaypoint.DEFAULT_STATE;
                TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint2 = this.config;
                // The editor itself is the dialog context. Only Yes acts, through
                // DialogClickHandler with code 7 and the editor.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(taskCompetitionConfigWaypoint2);
                builder.setMessage(R.string.navCompDialogDeleteTurnpoint);
                builder.setNegativeButton(R.string.dlgNo, null);
                builder.setPositiveButton(R.string.dlgYes, new DialogClickHandler(7, taskCompetitionConfigWaypoint2));
                builder.show();

                break;
            default:
                // Clears the selection before clicking the action button. addingTurnpoint is set
                // only after that click has run.
                TaskCompetitionConfigWaypoint taskCompetitionConfigWaypoint3 = this.config;
                taskCompetitionConfigWaypoint3.selectedIndex = -1;
                taskCompetitionConfigWaypoint3.updateSelection(false);
                taskCompetitionConfigWaypoint3.actionButton.performClick();
                taskCompetitionConfigWaypoint3.addingTurnpoint = true;
                break;
        }
    }
}
