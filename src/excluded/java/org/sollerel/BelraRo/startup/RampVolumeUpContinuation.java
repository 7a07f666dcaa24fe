/*
 * Saved suspension state for the static VolumeHelper.rampVolumeUp: a label, the resume value, one
 * spilled object and three spilled ints kept across suspensions. Resuming stores the value, sets
 * label's sign bit and re-enters rampVolumeUp with the helper, null as its second argument, and
 * this object.
 */
package org.sollerel.BelraRo.startup;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RampVolumeUpContinuation extends ContinuationImpl {
    int label;
    Object result;
    Object spilled0;
    int spilledInt0;
    int spilledInt1;
    int spilledInt2;
    final VolumeHelper volumeHelper;

    public RampVolumeUpContinuation(VolumeHelper volumeHelper, Continuation continuation) {
        super(continuation);
        this.volumeHelper = volumeHelper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return VolumeHelper.rampVolumeUp(this.volumeHelper, null, this);
    }
}
