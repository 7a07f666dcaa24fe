package org.sollerel.BelraRo.startup;

import android.content.DialogInterface;

import kotlin.coroutines.Continuation;

public final class StartupDismissListener implements DialogInterface.OnDismissListener {
    public final Continuation continuation;

    public StartupDismissListener(kotlin.coroutines.m_2 safeContinuation) {
        this.continuation = safeContinuation;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        ba.q_2 unit = ba.q_2.a;
        Continuation c = this.continuation;
        c.resumeWith(unit);
    }
}
