/*
 * Resumes a suspended Kotlin coroutine when a dialog button is pressed, so the press becomes the
 * suspend call's return value. The kind fixed at construction decides what resumeWith receives.
 * Resuming the same continuation twice throws, so each listener instance must handle just one
 * press.
 */
package org.sollerel.BelraRo.config;

import android.content.DialogInterface;

import kotlin.Unit;

public final class CallbackClickListener
implements DialogInterface.OnClickListener {
    public final int kind;
    public final kotlin.coroutines.Continuation continuation;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n2) {
        Unit unit = Unit.INSTANCE;
        // Kinds 0, 3, 4, 10, 11 and 13 resume with null. Kinds 1, 7 and 9 resume with true, and
        // kinds 2, 6 and 8 with false. Kinds 5, 14, 15 and any unlisted value resume with Unit,
        // and kind 12 resumes with the button value.
        switch (this.kind) {
            default: {
                this.continuation.resumeWith(unit);
                return;
            }
            case 15: {
                this.continuation.resumeWith(unit);
                return;
            }
            case 14: {
                this.continuation.resumeWith(unit);
                return;
            }
            case 13: {
                this.continuation.resumeWith(null);
                return;
            }
            case 12: {
                // n2 is what the dialog reports. It is a button constant such as BUTTON_POSITIVE,
                // which is -1, or a list position such as 2 for the third item.
                this.continuation.resumeWith(n2);
                return;
            }
            case 11: {
                this.continuation.resumeWith(null);
                return;
            }
            case 10: {
                this.continuation.resumeWith(null);
                return;
            }
            case 9: {
                this.continuation.resumeWith(true);
                return;
            }
            case 8: {
                this.continuation.resumeWith(false);
                return;
            }
            case 7: {
                this.continuation.resumeWith(true);
                return;
            }
            case 6: {
                this.continuation.resumeWith(false);
                return;
            }
            case 5: {
                this.continuation.resumeWith(unit);
                return;
            }
            case 4: {
                this.continuation.resumeWith(null);
                return;
            }
            case 3: {
                this.continuation.resumeWith(null);
                return;
            }
            case 2: {
                this.continuation.resumeWith(false);
                return;
            }
            case 1: {
                this.continuation.resumeWith(true);
                return;
            }
            case 0: 
        }
        this.continuation.resumeWith(null);
    }

    public CallbackClickListener(int n2, kotlin.coroutines.Continuation continuation) {
        this.kind = n2;
        this.continuation = continuation;
    }
}
