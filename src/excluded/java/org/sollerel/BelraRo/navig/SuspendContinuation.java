/*
 * Resumes a suspended file-name prompt: invokeSuspend stores the value it is given in result, sets
 * the sign bit of label, and calls the static TaskImportController.askTaskFileName again with the
 * saved controller and this same continuation.
 */
package org.sollerel.BelraRo.navig;

import coroutines.ContinuationBase;
import kotlin.coroutines.Continuation;

/** Continuation that re-enters {@code TaskImportController.askTaskFileName}. */
public final class SuspendContinuation extends ContinuationBase {
    final TaskImportController controller;
    Object result;
    int label;
    Object L$0;

    public SuspendContinuation(TaskImportController controller, Continuation continuation) {
        super(continuation);
        this.controller = controller;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return TaskImportController.askTaskFileName(this.controller, this);
    }
}
