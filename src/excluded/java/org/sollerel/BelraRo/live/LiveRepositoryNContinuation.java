/*
 * Resume state for a suspended showEditDialog call on owner. The spill fields and label carry
 * values across the suspension. invokeSuspend records the result and re-enters showEditDialog with
 * this object.
 */
package org.sollerel.BelraRo.live;

import coroutine.ContinuationBase;

public final class LiveRepositoryNContinuation extends ContinuationBase {
    Object spill0;
    Object spill1;
    Object spill2;
    int label;
    Object result;
    final FlarmListAdapter owner;
    public LiveRepositoryNContinuation(FlarmListAdapter owner, kotlin.coroutines.Continuation c) {
        super(c);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing with Integer.MIN_VALUE sets only the sign bit and keeps the lower bits of label as
        // they were.
        this.label |= Integer.MIN_VALUE;
        return owner.showEditDialog(null, null, this);
    }
}
