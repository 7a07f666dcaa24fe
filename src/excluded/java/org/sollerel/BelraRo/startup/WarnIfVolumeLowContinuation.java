/*
 * Saved suspension state for the static VolumeHelper.warnIfVolumeLow: a label, the resume value,
 * one spilled object and the helper. Resuming stores the value, sets label's sign bit and calls
 * warnIfVolumeLow again with the helper, null, false and this object.
 */
package org.sollerel.BelraRo.startup;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WarnIfVolumeLowContinuation extends ContinuationImpl {
    int label;
    Object result;
    Object spilled0;
    final VolumeHelper volumeHelper;

    public WarnIfVolumeLowContinuation(VolumeHelper volumeHelper, Continuation continuation) {
        super(continuation);
        this.volumeHelper = volumeHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return VolumeHelper.warnIfVolumeLow(this.volumeHelper, null, false, this);
    }
}
