/*
 * Holds the suspended state of TaskImportController.uploadTask between resumptions, namely the
 * resume value, a step label and one spilled object, and hands itself back to uploadTask on each
 * resume.
 */
package org.sollerel.BelraRo.navig;

import coroutine.ContinuationBase;
import kotlin.coroutines.Continuation;

public final class NavigCoroutine extends ContinuationBase {

    Object spilled;
    int label;
    Object result;
    final TaskImportController owner;

    public NavigCoroutine(TaskImportController taskImportController, Continuation continuation) {
        super(continuation);
        owner = taskImportController;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit and keeps the lower label bits as they were.
        label |= Integer.MIN_VALUE;
        return TaskImportController.uploadTask(owner, this);
    }
}
