/*
 * A RefreshCommand that carries a non-null message. equals and hashCode depend on the message
 * alone.
 */
package org.sollerel.BelraRo.airspace.webservice;

import kotlin.jvm.internal.Intrinsics;

public final class MessageRefreshCommand extends RefreshCommand {

    public final String message;

    public MessageRefreshCommand(String str) {
        super();
        // Rejecting a null message up front is what lets hashCode call message.hashCode() without
        // a null check.
        Intrinsics.checkNotNullParameter(str, "msg");
        this.message = str;
    }

    @Override
    public final String toString() {
        return "MessageRefreshCmd(msg=" + this.message + ")";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MessageRefreshCommand)) {
            return false;
        }
        MessageRefreshCommand command = (MessageRefreshCommand) other;
        if (!Intrinsics.areEqual(this.message, command.message)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }
}
