/*
 * Holds the resume state for GlassFrameRenderer.renderFrame: when resumed, it stores the result,
 * sets the top bit of label and calls renderFrame again with null arguments and itself as the
 * continuation.
 */
package org.sollerel.BelraRo.activelook;

import coroutines.ContinuationBase;

public final class SuspendStepContinuation extends ContinuationBase {
    int label;
    Object L$0, result;
    final GlassFrameRenderer this$0;

    public SuspendStepContinuation(GlassFrameRenderer glassFrameRenderer, kotlin.coroutines.g_2 continuation) {
        super(continuation);
        this$0 = glassFrameRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this$0.renderFrame(null, null, false, this);
    }
}
