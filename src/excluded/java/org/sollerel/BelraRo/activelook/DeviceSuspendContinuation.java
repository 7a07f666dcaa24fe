/*
 * Holds the saved state of a suspended GlassManager.listenGlasses call; on resume, o stores the
 * outcome, sets the label's sign bit and re-enters listenGlasses with itself as continuation.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.coroutines.Continuation;

public final class DeviceSuspendContinuation extends da.c_2 {
    final GlassManager call;
    Object state0;
    Object state1;
    Object state2;
    Object result;
    int label;

    public DeviceSuspendContinuation(GlassManager glassManager, Continuation continuation) {
        super(continuation);
        this.call = glassManager;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.call.listenGlasses(null, this);
    }
}
