package org.sollerel.BelraRo.config;

import android.content.DialogInterface;

/** Dialog button that only closes its dialog (the "No" of the leave-the-wizard question). */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Does nothing else, so the wizard stays open on this answer.
        dialog.dismiss();
    }
}
