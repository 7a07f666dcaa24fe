/*
 * Holds typed references to the views of one obstacle-country row, so callers look them up only
 * once. Only bind is offered: the caller inflates the row itself and passes its root, which must
 * be a LinearLayout.
 */
package org.sollerel.BelraRo.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/**
 * View binding of layout airspace_obstcles_item: one country of the obstacle database (its
 * check box, name and the list of its obstacle files).
 */
public final class AirspaceObstclesItemBinding {
    public final LinearLayout root;
    public final CheckBox checkbox;
    /** The same view as {@link #checkbox}. */
    public final CheckBox checkBox;
    public final TextView country;
    public final LinearLayout obstFiles;

    public AirspaceObstclesItemBinding(LinearLayout root, CheckBox checkbox, TextView country, LinearLayout obstFiles) {
        this.root = root;
        this.checkbox = checkbox;
        this.checkBox = checkbox;
        this.country = country;
        this.obstFiles = obstFiles;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Looks up the three children in order and stops at the first one that is missing. id always
     * holds the last id tried, so the exception names the missing view. For example, if checkbox
     * and country are found but obstfiles is not, the message names obstfiles.
     */
    public static AirspaceObstclesItemBinding bind(View root) {
        int id = R.id.checkbox;
        CheckBox checkbox = root.findViewById(id);
        if (checkbox != null) {
            id = R.id.country;
            TextView country = root.findViewById(id);
            if (country != null) {
                id = R.id.obstfiles;
                LinearLayout obstFiles = root.findViewById(id);
                if (obstFiles != null) {
                    return new AirspaceObstclesItemBinding((LinearLayout) root, checkbox, country, obstFiles);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
