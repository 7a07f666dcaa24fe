/*
 * Binds the three text views that describe one airspace entry of the map's long-press menu.
 * inflate creates the row under an optional parent, and bind checks that all three views exist
 * before it builds the binding.
 */
package org.sollerel.BelraRo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout/map_center_dialog_airspace.xml: an airspace in the map's long-press menu. */
public final class MapCenterDialogAirspaceBinding {
    public final LinearLayout rootView;
    public final TextView title;
    public final TextView altitudes;
    public final TextView activations;

    public MapCenterDialogAirspaceBinding(LinearLayout rootView, TextView title, TextView altitudes, TextView activations) {
        this.rootView = rootView;
        this.title = title;
        this.altitudes = altitudes;
        this.activations = activations;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MapCenterDialogAirspaceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_center_dialog_airspace, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MapCenterDialogAirspaceBinding bind(View rootView) {
        // The order of ids must match the constructor's argument order, because views[0], views[1]
        // and views[2] are passed by position as title, altitudes and activations.
        int[] ids = {R.id.title, R.id.altitudes, R.id.activations};
        TextView[] views = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = rootView.findViewById(ids[i]);
            // The first missing id ends the loop with an exception naming that id. So a layout
            // lacking both altitudes and activations reports only altitudes.
            if (views[i] == null) {
                throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
            }
        }
        return new MapCenterDialogAirspaceBinding((LinearLayout) rootView, views[0], views[1], views[2]);
    }
}
