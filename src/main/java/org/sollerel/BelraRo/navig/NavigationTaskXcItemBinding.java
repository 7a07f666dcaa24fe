/*
 * Holds one XC task row: its LinearLayout and three text views. inflate builds the row from the
 * layout and passes it to bind, which looks up each child by id and throws on the first one that
 * is absent. The fields text1, text2 and text3 hold the description, distance and name views, in
 * that order.
 */
package org.sollerel.BelraRo.navig;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout/navigation_task_xc_item.xml: one waypoint row of the XC task list. */
public final class NavigationTaskXcItemBinding {
    public final LinearLayout root;
    /** @id/description */
    public final TextView text1;
    /** @id/distance */
    public final TextView text2;
    /** @id/name */
    public final TextView text3;

    public NavigationTaskXcItemBinding(LinearLayout root, TextView description, TextView distance, TextView name) {
        this.root = root;
        this.text1 = description;
        this.text2 = distance;
        this.text3 = name;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static NavigationTaskXcItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false returns the row itself rather than the parent, so
        // bind always receives the row; it is then added to the parent by hand.
        View root = inflater.inflate(R.layout.navigation_task_xc_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NavigationTaskXcItemBinding bind(View root) {
        // id is updated before each lookup, so the exception names the view that was not found.
        int id = R.id.description;
        TextView description = root.findViewById(id);
        if (description != null) {
            id = R.id.distance;
            TextView distance = root.findViewById(id);
            if (distance != null) {
                id = R.id.name;
                TextView name = root.findViewById(id);
                if (name != null) {
                    return new NavigationTaskXcItemBinding((LinearLayout) root, description, distance, name);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
