/*
 * Inflates or wraps a waypoint_spinner_item row and holds its five child views. bind looks up each
 * child by ID and fails if any is missing. inflate adds the row to the parent only when asked.
 */
package org.sollerel.BelraRo.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout waypoint_spinner_item: icon, name, description, altitude, distance. */
public final class WaypointSpinnerItemBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView name;
    public final TextView description;
    public final TextView altitude;
    public final TextView distance;

    public WaypointSpinnerItemBinding(LinearLayout root, ImageView icon, TextView name, TextView description,
                                      TextView altitude, TextView distance) {
        this.root = root;
        this.icon = icon;
        this.name = name;
        this.description = description;
        this.altitude = altitude;
        this.distance = distance;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static WaypointSpinnerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, because attaching here would make inflate return the parent
        // instead of the row; the row is added by hand afterwards.
        View root = inflater.inflate(R.layout.waypoint_spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WaypointSpinnerItemBinding bind(View rootView) {
        int[] ids = {R.id.icon, R.id.name, R.id.description, R.id.altitude, R.id.distance};
        for (int id : ids) {
            // Every ID is checked before anything is built, so a layout lacking one of the five
            // views fails here, naming the resource of the first one missing.
            if (rootView.findViewById(id) == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
            }
        }
        // The root must be a LinearLayout, or the cast throws.
        return new WaypointSpinnerItemBinding((LinearLayout) rootView, rootView.findViewById(R.id.icon),
                rootView.findViewById(R.id.name), rootView.findViewById(R.id.description),
                rootView.findViewById(R.id.altitude), rootView.findViewById(R.id.distance));
    }
}
