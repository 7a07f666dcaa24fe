/*
 * Continuation for GlassRenderer.connect. When resumed, invokeSuspend stores the result, flags
 * label and calls connect again with this object, so the suspended call picks up from the step
 * recorded in label rather than starting over.
 */
package org.sollerel.BelraRo.activelook;

import coroutines.ContinuationBase;
import kotlin.coroutines.Continuation;

public final class ConnectContinuation extends ContinuationBase {
    Object state0;
    Object state1;
    boolean boolState;
    Object state2;

    int label;
    int intState;
    Object result;
    /**
     * Fixed at construction, so each resume re-enters connect on the same renderer.
     */
    final GlassRenderer renderer;
    byte byteState;

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // sign bit marks a resumed call for the suspend function's state machine
        this.label |= Integer.MIN_VALUE;
        return this.renderer.connect(false, this);
    }

    public ConnectContinuation(GlassRenderer renderer, Continuation completion) {
        super(completion);
        this.renderer = renderer;
    }
}
