/*
 * Immutable value that pairs a new state number with a line to send, which may be null, and gives
 * it value-based equality, hashing and a readable string form.
 */
package org.sollerel.BelraRo;

import kotlin.jvm.internal.Intrinsics;


public final class SerialAction {
    public final int newState;
    public final String lineToSend;

    public SerialAction(int newState, String lineToSend) {
        this.newState = newState;
        this.lineToSend = lineToSend;
    }

    @Override
    public final String toString() {
        return "Action(newState=" + newState + ", lineToSend=" + lineToSend + ")";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SerialAction)) {
            return false;
        }
        SerialAction action = (SerialAction) other;
        if (this.newState != action.newState) {
            return false;
        }
        // Intrinsics.areEqual compares without throwing on null, so two actions with equal states
        // and null lines are equal.
        if (!Intrinsics.areEqual(lineToSend, action.lineToSend)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null line adds 0 here, so actions that equals treats as equal always get the same
        // hash.
        int result = (newState == 0 ? 0 : newState - 1) * 31;
        return result + (lineToSend != null ? lineToSend.hashCode() : 0);
    }
}
