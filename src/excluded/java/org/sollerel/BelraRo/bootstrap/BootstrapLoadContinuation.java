/*
 * Holds the state for resuming BootstrapLoader.load. Each invokeSuspend call stores the incoming
 * result, sets the top bit of label (its lower bits are kept) and re-enters load with three null
 * arguments and itself as the continuation.
 */
package org.sollerel.BelraRo.bootstrap;

import coroutines.ContinuationBase;

import kotlin.coroutines.Continuation;

public final class BootstrapLoadContinuation extends ContinuationBase {
    Object L$0;
    int label;
    Object result;
    final BootstrapLoader loader;

    public BootstrapLoadContinuation(BootstrapLoader bootstrapLoader, Continuation continuation) {
        super(continuation);
        this.loader = bootstrapLoader;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.loader.load(null, null, null, this);
    }
}
