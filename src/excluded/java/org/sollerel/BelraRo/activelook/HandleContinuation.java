/*
 * Continuation for GlassManager.scanForGlasses. On resume it saves the result, flags label and
 * calls scanForGlasses again with this object, so the suspended scan continues from the step
 * recorded in label.
 */
package org.sollerel.BelraRo.activelook;

import coroutines.ContinuationBase;
import kotlin.coroutines.Continuation;

public final class HandleContinuation extends ContinuationBase {
    Object state0;

    int label;
    Object result;
    final GlassManager manager;
    Object state1;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // sign bit marks a resumed call for the suspend function's state machine
        this.label |= Integer.MIN_VALUE;
        // Whatever scanForGlasses returns, including a suspension marker, is handed straight back
        // to the caller.
        Object res = this.manager.scanForGlasses(null, this);
        return res;
    }

    public HandleContinuation(GlassManager manager, Continuation completion) {
        super(completion);
        this.manager = manager;
    }
}
