/*
 * Saved suspension state for StartupActivity.checkBootstrapPermissions: the activity, a state
 * label, the resume value and one spilled object. On resume, invokeSuspend stores the value, sets
 * the sign bit of label to mark the call as a resumption, and re-enters that method with this same
 * object.
 */
package org.sollerel.BelraRo.startup;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CheckBootstrapPermissionsContinuation extends ContinuationImpl {
    final StartupActivity activity;
    int label;
    Object result;
    Object spilled0;

    public CheckBootstrapPermissionsContinuation(StartupActivity startupActivity, Continuation continuation) {
        super(continuation);
        this.activity = startupActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        StartupActivity startupActivity = this.activity;
        int i = StartupActivity.ZERO;
        return startupActivity.checkBootstrapPermissions(this);
    }
}
