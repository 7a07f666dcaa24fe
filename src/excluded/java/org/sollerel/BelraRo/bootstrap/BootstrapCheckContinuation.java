/*
 * Holds the state for resuming BootstrapLoader.check. Each invokeSuspend call stores the incoming
 * result, sets the top bit of label (its lower bits are kept) and passes itself back into check
 * with a null first argument.
 */
package org.sollerel.BelraRo.bootstrap;

import coroutines.ContinuationBase;

import kotlin.coroutines.Continuation;

public final class BootstrapCheckContinuation extends ContinuationBase {
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    Object result;
    final BootstrapLoader loader;

    public BootstrapCheckContinuation(BootstrapLoader bootstrapLoader, Continuation continuation) {
        super(continuation);
        this.loader = bootstrapLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.loader.check(null, this);
    }
}
