/*
 * Bridges a dialog's dismissal to a suspended coroutine: when the dialog is dismissed for any
 * reason, the stored continuation resumes with Unit so the caller that suspended while showing it
 * carries on.
 */
package org.sollerel.BelraRo.startup;

import android.content.DialogInterface;

import kotlin.coroutines.Continuation;

public final class StartupDismissListener implements DialogInterface.OnDismissListener {
    public final Continuation continuation;

    public StartupDismissListener(Continuation safeContinuation) {
        this.continuation = safeContinuation;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Continuation c = this.continuation;
        c.resumeWith(unit);
    }
}
