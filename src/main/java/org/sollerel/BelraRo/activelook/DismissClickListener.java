package org.sollerel.BelraRo.activelook;

import android.content.DialogInterface;

/**
 * Dialog button that only closes its dialog (kind 15: the Cancel button of the manual sound value
 * dialog); the kind says which dialog it belongs to.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closing is the whole action, whatever button index or kind is given.
        dialog.dismiss();
    }
}
