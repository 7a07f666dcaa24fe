/*
 * Groups the views of the FLARM tab: the add button, the coordinator that holds the list, and the
 * recycler view of entries. It only stores what it is given and has no bind or inflate method, so
 * it is built through its constructor.
 */
package org.sollerel.BelraRo.live;

import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** View binding of layout/livetrack_flarm_frag.xml (the FLARM tab). */
public final class LivetrackFlarmFragBinding {
    public final LinearLayout root;
    public final FloatingActionButton addButton;
    public final CoordinatorLayout flarmList;
    public final RecyclerView recyclerView;

    public LivetrackFlarmFragBinding(LinearLayout root, FloatingActionButton addButton, CoordinatorLayout flarmList, RecyclerView recyclerView) {
        this.root = root;
        this.addButton = addButton;
        this.flarmList = flarmList;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return root;
    }
}
