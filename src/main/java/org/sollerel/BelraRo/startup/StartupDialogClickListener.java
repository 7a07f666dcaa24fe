/*
 * Click handler for StartupActivity dialogs that continues the startup sequence: the action fixed
 * at construction chooses which coroutine to launch on the activity, in some cases after first
 * opening the online manual or asking to ignore battery optimization.
 */
package org.sollerel.BelraRo.startup;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.sollerel.BelraRo.util.AppUtils;
import org.sollerel.BelraRo.util.Logger;

public final class StartupDialogClickListener implements DialogInterface.OnClickListener {
    public final StartupActivity activity;
    public final int action;

    public StartupDialogClickListener(StartupActivity startupActivity, int i) {
        this.action = i;
        this.activity = startupActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.action;
        final StartupActivity activity = this.activity;
        // Actions 0, 1 and 2 start sendDonateSignalSecond, startupPoll and, after opening the
        // manual, startupSignal; every other value takes the battery-optimization branch. Each
        // coroutine is launched in the activity's scope with default start.
        switch (i) {
            case 0:
                int i2 = StartupActivity.ZERO;
                BuildersKt.launch(activity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> SendDonateSignalSecondKt.sendDonateSignalSecond(activity, cont));
                return;
            case 1:
                int i5 = StartupActivity.ZERO;
                BuildersKt.launch(activity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> StartupPollJobKt.startupPoll(activity, cont));
                return;
            case 2:
                int i6 = StartupActivity.ZERO;
                // Opening the manual is wrapped so that a failure, such as no app able to view the
                // URL, is only logged and startupSignal still launches.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://docs.example/Manual.html")));
                } catch (Throwable th) {
                    Logger.logErrorException(th);
                }
                BuildersKt.launch(activity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> StartupSignalJobKt.startupSignal(activity, cont));
                return;
            default:
                int i7 = StartupActivity.ZERO;
                // The startup loop launches here only when requestIgnoreBatteryOptimization
                // returns false; on true this listener starts nothing further. The activity's
                // notificationRequestCode is passed along as the request code.
                if (!AppUtils.requestIgnoreBatteryOptimization(activity, activity.notificationRequestCode)) {
                    BuildersKt.launch(activity, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, cont) -> StartupLoopJobKt.startupLoop(activity, cont));
                }
                return;
        }
    }
}
