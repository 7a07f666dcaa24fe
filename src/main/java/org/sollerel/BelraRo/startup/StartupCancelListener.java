/*
 * Cancel handler for StartupActivity dialogs: the action fixed at construction picks which
 * coroutine starts when the dialog is cancelled, so one class serves several dialogs without
 * subclassing.
 */
package org.sollerel.BelraRo.startup;

import android.content.DialogInterface;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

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
        // Action 0 starts sendDonateSignalThird; any other value starts sendBatterySignal. Both
        // launch in the activity's own coroutine scope with default start, so the job is scheduled
        // at once and is a child of that scope.
        switch (i) {
            case 0:
                int i2 = StartupActivity.ZERO;
                BuildersKt.launch(activity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SendDonateSignalThirdKt.sendDonateSignalThird(activity, cont));
                return;
            default:
                int i4 = StartupActivity.ZERO;
                BuildersKt.launch(activity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SendBatterySignalKt.sendBatterySignal(activity, cont));
                return;
        }
    }
}
