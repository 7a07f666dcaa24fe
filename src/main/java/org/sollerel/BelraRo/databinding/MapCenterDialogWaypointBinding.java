/*
 * Binds a waypoint row of the map's long-press menu: a LinearLayout root holding one text view,
 * reached through inflate or bind.
 */
package org.sollerel.BelraRo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout/map_center_dialog_waypoint.xml: a waypoint in the map's long-press menu. */
public final class MapCenterDialogWaypointBinding {
    public final LinearLayout rootView;
    public final TextView text1;

    public MapCenterDialogWaypointBinding(LinearLayout rootView, TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MapCenterDialogWaypointBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_center_dialog_waypoint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MapCenterDialogWaypointBinding bind(View rootView) {
        // The text view is found by the platform id android.R.id.text1, not an app id, so the
        // layout must declare it with that id. Otherwise bind throws a NullPointerException naming
        // it.
        TextView text1 = rootView.findViewById(android.R.id.text1);
        if (text1 == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(android.R.id.text1));
        }
        // The cast requires the layout's root to be a LinearLayout.
        return new MapCenterDialogWaypointBinding((LinearLayout) rootView, text1);
    }
}
