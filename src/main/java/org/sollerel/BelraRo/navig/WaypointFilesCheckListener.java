/*
 * Checked-change listener for the takeoffs and cities boxes of the waypoint-file screen. Both
 * variant values do the same thing: any change makes the fragment save its full selection,
 * checkbox and sort state.
 */
package org.sollerel.BelraRo.navig;

import android.widget.CompoundButton;

import org.sollerel.BelraRo.config.WaypointFiles.SortBy;

public final class WaypointFilesCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int variant;
    public final WaypointFilesFragment fragment;

    /**
     * The fragment passes 0 for the takeoffs box and 1 for the cities box.
     */
    public WaypointFilesCheckListener(WaypointFilesFragment fragment, int i10) {
        this.variant = i10;
        this.fragment = fragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z10) {
        switch (this.variant) {
            case 0:
                SortBy[] sortByArr = WaypointFilesFragment.SORT_VALUES;
                this.fragment.saveSelection();
                break;
            default:
                SortBy[] sortByArr2 = WaypointFilesFragment.SORT_VALUES;
                this.fragment.saveSelection();
                break;
        }
    }
}
