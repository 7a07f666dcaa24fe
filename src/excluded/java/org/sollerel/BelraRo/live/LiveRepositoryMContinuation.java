/*
 * Resume state for a suspended FlarmListAdapter.confirmDelete call. The spill fields and label
 * carry values across the suspension. invokeSuspend stores the delivered result and calls
 * confirmDelete again with this object.
 */
package org.sollerel.BelraRo.live;

import coroutine.ContinuationBase;

public final class LiveRepositoryMContinuation extends ContinuationBase {
    Object spill0;
    Object spill1;
    boolean booleanSpill0;
    int label;
    Object result;
    final FlarmListAdapter owner;
    public LiveRepositoryMContinuation(FlarmListAdapter owner, kotlin.coroutines.Continuation c) {
        super(c);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing with Integer.MIN_VALUE sets only the sign bit and leaves the lower bits of label
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return FlarmListAdapter.confirmDelete(owner, null, this);
    }
}
