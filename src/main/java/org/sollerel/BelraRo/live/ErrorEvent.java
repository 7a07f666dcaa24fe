/*
 * Group-update value that reports a failed action, holding the error text and the LiveAction it
 * belongs to. Both values must be non-null when it is built. Equality, hash and text form cover
 * both, so the same error from an equal action compares equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorEvent  extends   LiveGroupUpdate {
    public final String error;
    public final LiveAction action;

    public ErrorEvent(String error, LiveAction liveAction) {
        Intrinsics.checkNotNullParameter(error, "error");
        Intrinsics.checkNotNullParameter(liveAction, "action");
        this.error = error;
        this.action = liveAction;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorEvent)) {
            return false;
        }
        ErrorEvent errorEvent = (ErrorEvent) obj;
        if (!Intrinsics.areEqual(this.error, errorEvent.error)) {
            return false;
        }
        return Intrinsics.areEqual(this.action, errorEvent.action);
    }

    @Override
    public int hashCode() {
        // Folds both fields with multiplier 31, in the order equals checks them.
        return (this.error.hashCode() * 31) + this.action.hashCode();
    }

    @Override
    public String toString() {
        return "Error(error=" + this.error + ", action=" + this.action + ")";
    }
}
