/*
 * Message recipient that wraps one non-null LiveFlightUser. Equality, hash and text form all
 * delegate to that user, so two wrappers around equal users are equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

public final class RecipientUserMessage extends MessageRecipient {
    public final LiveFlightUser user;

    public RecipientUserMessage(LiveFlightUser user2) {
        Intrinsics.checkNotNullParameter(user2, "user");
        this.user = user2;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RecipientUserMessage)) {
            return false;
        }
        return Intrinsics.areEqual(this.user, ((RecipientUserMessage) obj).user);
    }

    @Override
    public int hashCode() {
        // Relies on LiveFlightUser's own hashCode, so it agrees with equals only as far as that
        // class keeps the two consistent.
        return this.user.hashCode();
    }

    @Override
    public String toString() {
        return "RecipientUser(user=" + this.user + ")";
    }
}
