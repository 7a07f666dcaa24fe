/*
 * Continuation for GlassManager.tryToConnect. On resume it records the result, flags label and
 * re-enters tryToConnect with this object, so the connection attempt continues from the step saved
 * in label.
 */
package org.sollerel.BelraRo.activelook;

import coroutines.ContinuationBase;
import kotlin.coroutines.Continuation;

public final class ScanContinuation extends ContinuationBase {
    Object state0;
    Object state1;

    int label;
    Object result;
    final GlassManager manager;

    public ScanContinuation(GlassManager manager, Continuation completion) {
        super(completion);
        this.manager = manager;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // sign bit marks a resumed call for the suspend function's state machine
        this.label |= Integer.MIN_VALUE;
        return this.manager.tryToConnect(null, this);
    }
}
