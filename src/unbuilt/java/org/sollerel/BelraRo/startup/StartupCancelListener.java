package org.sollerel.BelraRo.startup;

import android.content.DialogInterface;

public final class StartupCancelListener implements DialogInterface.OnCancelListener {
    public final StartupActivity activity;
    public final int action;

    public StartupCancelListener(StartupActivity startupActivity, int i) {
        this.action = i;
        this.activity = startupActivity;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        int i = this.action;
        StartupActivity activity = this.activity;
        switch (i) {
            case 0:
                int i2 = StartupActivity.ZERO;
                kotlinx.coroutines.a0_2.q(new StartupLoopJob(activity, null));
                return;
            default:
                int i4 = StartupActivity.ZERO;
                kotlinx.coroutines.a0_2.q(new StartupCancelJob(activity, null));
                return;
        }
    }
}
