/*
 * Dialog button handler for a chosen waypoint in WaypointsActivity, with its behaviour fixed by
 * the action code given at construction. Action 0 deletes the waypoint from the activity's
 * internal waypoint file. Any other code saves it there, overwriting the first internal entry with
 * the same name or else appending a copy tagged with source 3 and the internal file's name. Both
 * paths end by reloading the waypoints fragment, invalidating the view pager and clearing the
 * selection, so the list shows the change.
 */
package org.sollerel.BelraRo.navig;

import android.content.DialogInterface;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class WaypointActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final WaypointsActivity activity;
    public final Waypoint waypoint;

    public WaypointActionListener(WaypointsActivity waypointsActivity, Waypoint waypoint, int i) {
        this.action = i;
        this.activity = waypointsActivity;
        this.waypoint = waypoint;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index passed by the dialog is not used; only the stored action decides.
        int action = this.action;
        Waypoint waypoint = this.waypoint;
        WaypointsActivity waypointsActivity = this.activity;
        switch (action) {
            case 0: {
                InternalWaypointFile configDialogHolder = waypointsActivity.getWaypointInternal();
                configDialogHolder.deleteWaypoint(waypointsActivity, waypoint);
                WaypointsFragment waypointsFragment = waypointsActivity.getWaypointsFragment();
                waypointsFragment.reload();
                View view = waypointsActivity.getViewPager();
                view.invalidate();
                WaypointsFragment waypointsFragment2 = waypointsActivity.getWaypointsFragment();
                waypointsFragment2.select(null);
                return;
            }
            default: {
                WaypointManager waypointManager = waypointsActivity.getWaypointManager();
                // Registering the internal file first matters. If it was missing,
                // ensureInternalFile clears the loaded flag, so the refresh below does a full
                // load; refresh only merges internal waypoints while the file is registered.
                waypointManager.ensureInternalFile();
                InternalWaypointFile configDialogHolder2 = waypointsActivity.getWaypointInternal();
                ((WaypointManager) configDialogHolder2.manager).refresh(waypointsActivity);
                // Look for an internal waypoint matching the selected one
                Iterator it = ((ArrayList) configDialogHolder2.internalWaypoints).iterator();
                int index = 0;
                while (true) {
                    if (!it.hasNext()) {
                        // No name matched, so -1 selects the append branch. With duplicate names
                        // the loop stops at the first match, and only that entry is replaced.
                        index = -1;
                        break;
                    }
                    // Matching is by name alone, through a null-safe equals, so an edited waypoint
                    // with an unchanged name replaces the stored one.
                    if (Intrinsics.areEqual(((Waypoint) it.next()).name, waypoint.name)) {
                        break;
                    }
                    index++;
                }
                if (index >= 0) {
                    configDialogHolder2.replaceWaypoint(waypointsActivity, index, waypoint);
                } else {
                    // Source 3 is the tag WaypointManager uses for internal waypoints, so refresh
                    // later swaps this entry along with the rest of the internal list.
                    configDialogHolder2.addWaypoint(waypointsActivity, Waypoint.withSourceAndFilename(waypoint, 3, ((File) configDialogHolder2.file).getName()));
                }
                WaypointsFragment waypointsFragment3 = waypointsActivity.getWaypointsFragment();
                waypointsFragment3.reload();
                View view2 = waypointsActivity.getViewPager();
                view2.invalidate();
                WaypointsFragment waypointsFragment4 = waypointsActivity.getWaypointsFragment();
                waypointsFragment4.select(null);
                return;
            }
        }
    }
}
