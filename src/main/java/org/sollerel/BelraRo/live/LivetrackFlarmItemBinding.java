/*
 * Holds the three text views of one FLARM list row. inflate creates the row and adds it to the
 * parent only when asked. Both paths end in bind, which checks the children in order and fails
 * with a NullPointerException naming the first missing id.
 */
package org.sollerel.BelraRo.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.sollerel.BelraRo.R;

/** View binding of layout/livetrack_flarm_item.xml (one row of the FLARM list). */
public final class LivetrackFlarmItemBinding {
    public final LinearLayout root;
    public final TextView flarmFromLive;
    public final TextView flarmId;
    public final TextView flarmName;

    public LivetrackFlarmItemBinding(LinearLayout root, TextView flarmFromLive, TextView flarmId, TextView flarmName) {
        this.root = root;
        this.flarmFromLive = flarmFromLive;
        this.flarmId = flarmId;
        this.flarmName = flarmName;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static LivetrackFlarmItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, inflate returns the row itself rather than the parent, so
        // bind receives the row, while the parent still supplies the layout parameters.
        View root = inflater.inflate(R.layout.livetrack_flarm_item, parent, false);
        // parent must be non-null when attachToParent is true, or addView fails.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LivetrackFlarmItemBinding bind(View root) {
        int id = R.id.flarmFromLive;
        TextView flarmFromLive = root.findViewById(id);
        if (flarmFromLive != null) {
            id = R.id.flarmId;
            TextView flarmId = root.findViewById(id);
            if (flarmId != null) {
                id = R.id.flarmName;
                TextView flarmName = root.findViewById(id);
                if (flarmName != null) {
                    // The root must be a LinearLayout, or the cast throws ClassCastException.
                    return new LivetrackFlarmItemBinding((LinearLayout) root, flarmFromLive, flarmId, flarmName);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
