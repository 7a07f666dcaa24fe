/*
 * Resume state for a suspending GliderLoader.fetchGliders call: o stores the delivered result,
 * sets the sign bit of label and calls fetchGliders again with this object.
 */
package org.sollerel.BelraRo.rest.apis;

import kotlin.coroutines.Continuation;

public final class SuspendContinuation extends da.c_2 {
    Object result;
    int label;

    public SuspendContinuation(Continuation $completion) {
    super($completion);
}

    @Override
    public final Object o(Object $result) {
    this.result = $result;
    this.label |= Integer.MIN_VALUE;
    return  GliderLoader.fetchGliders((Continuation)this);
}
}
