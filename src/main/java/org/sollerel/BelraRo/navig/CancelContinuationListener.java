/*
 * Resumes a suspended coroutine when a dialog is cancelled. The value it resumes with depends on
 * caseId, so one class serves several dialog call sites. The continuation is passed in at
 * construction and resumed from onCancel.
 */
package org.sollerel.BelraRo.navig;

import android.content.DialogInterface;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class CancelContinuationListener implements DialogInterface.OnCancelListener {
    public final int caseId;
    public final Continuation continuation;

    @Override
    public void onCancel(DialogInterface di) {
        Unit u = Unit.INSTANCE;
        // Cases 0 and 2 to 4 resume with null. Case 1 resumes with false, cases 5 to 8 with Unit,
        // and any other id with true.
        switch (this.caseId) {
            case 0:
                continuation.resumeWith(null);
                break;
            case 1:
                continuation.resumeWith(Boolean.FALSE);
                break;
            case 2:
                continuation.resumeWith(null);
                break;
            case 3:
                continuation.resumeWith(null);
                break;
            case 4:
                continuation.resumeWith(null);
                break;
            case 5:
                continuation.resumeWith(u);
                break;
            case 6:
                continuation.resumeWith(u);
                break;
            case 7:
                continuation.resumeWith(u);
                break;
            case 8:
                continuation.resumeWith(u);
                break;
            default:
                // The default branch needs the continuation to be a CancellableContinuationImpl;
                // any other type makes this cast throw ClassCastException.
                CancellableContinuation cancellable = (CancellableContinuation) continuation;
                ((CancellableContinuationImpl) cancellable).resumeWith(true);
                break;
        }
    }

    public CancelContinuationListener(int caseId, Continuation continuation) {
        super();
        this.caseId = caseId;
        this.continuation = continuation;
    }
}
