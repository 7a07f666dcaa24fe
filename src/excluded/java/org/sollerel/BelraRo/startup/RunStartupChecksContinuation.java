/*
 * Saved suspension state for StartupActivity.runStartupChecks, with the activity, a state label,
 * the resume value and two spilled objects. On resume, invokeSuspend records the value, sets the
 * sign bit of label to mark a resumption, and calls runStartupChecks again passing this object.
 */
package org.sollerel.BelraRo.startup;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RunStartupChecksContinuation extends ContinuationImpl {
    final StartupActivity activity;
    int label;
    Object result;
    Object spilled0;
    Object spilled1;

    public RunStartupChecksContinuation(StartupActivity startupActivity, Continuation continuation) {
        super(continuation);
        this.activity = startupActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        StartupActivity startupActivity = this.activity;
        int i = StartupActivity.ZERO;
        return startupActivity.runStartupChecks(this);
    }
}
