/*
 * Holds the views of the FLARM edit dialog layout. bind looks up each required child in a fixed
 * order and builds the binding only when all of them are found. The first missing child stops it
 * with a NullPointerException that names that view's resource. The root itself must be a
 * ConstraintLayout, or the cast fails.
 */
package org.sollerel.BelraRo.live;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.sollerel.BelraRo.R;

/** View binding of layout/livetrack_flarm_edit_dlg.xml (edit a FLARM id -> name pair). */
public final class LivetrackFlarmEditDlgBinding {
    public final ConstraintLayout root;
    public final Barrier barrierHoriz;
    public final Barrier barrierVert;
    public final EditText flarmId;
    public final TextView flarmLabel;
    public final EditText name;
    public final TextView usernameLabel;

    public LivetrackFlarmEditDlgBinding(ConstraintLayout root, Barrier barrierHoriz, Barrier barrierVert, EditText flarmId,
                                        TextView flarmLabel, EditText name, TextView usernameLabel) {
        this.root = root;
        this.barrierHoriz = barrierHoriz;
        this.barrierVert = barrierVert;
        this.flarmId = flarmId;
        this.flarmLabel = flarmLabel;
        this.name = name;
        this.usernameLabel = usernameLabel;
    }

    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * The nested ifs stop at the first lookup that returns null. id is updated before each lookup,
     * so after a miss it still holds the id that failed.
     */
    public static LivetrackFlarmEditDlgBinding bind(View root) {
        int id = R.id.barrierHoriz;
        Barrier barrierHoriz = root.findViewById(id);
        if (barrierHoriz != null) {
            id = R.id.barrierVert;
            Barrier barrierVert = root.findViewById(id);
            if (barrierVert != null) {
                id = R.id.flarmId;
                EditText flarmId = root.findViewById(id);
                if (flarmId != null) {
                    id = R.id.flarmLabel;
                    TextView flarmLabel = root.findViewById(id);
                    if (flarmLabel != null) {
                        id = R.id.name;
                        EditText name = root.findViewById(id);
                        if (name != null) {
                            id = R.id.usernameLabel;
                            TextView usernameLabel = root.findViewById(id);
                            if (usernameLabel != null) {
                                // The cast throws ClassCastException if the layout root is not a
                                // ConstraintLayout.
                                return new LivetrackFlarmEditDlgBinding((ConstraintLayout) root, barrierHoriz, barrierVert,
                                        flarmId, flarmLabel, name, usernameLabel);
                            }
                        }
                    }
                }
            }
        }
        // For example, if flarmLabel is absent, id is still R.id.flarmLabel here, and
        // getResourceName turns it into the package-qualified resource name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
}
