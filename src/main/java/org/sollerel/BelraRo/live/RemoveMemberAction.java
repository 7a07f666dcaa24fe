/*
 * Value object for a request to remove the user with the given username from the group with the
 * given UUID. Equality, hash and text form use both fields, so repeated requests for one user and
 * group compare equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class RemoveMemberAction extends LiveAction {
    public final UUID uuid;
    public final String username;

    /**
     * Arguments come username first and UUID second, while the fields and toString list the UUID
     * first.
     */
    public RemoveMemberAction(String username, UUID uuid) {
        this.uuid = uuid;
        this.username = username;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemoveMemberAction)) {
            return false;
        }
        RemoveMemberAction removeMemberAction = (RemoveMemberAction) obj;
        if (!Intrinsics.areEqual(this.uuid, removeMemberAction.uuid)) {
            return false;
        }
        return Intrinsics.areEqual(this.username, removeMemberAction.username);
    }

    @Override
    public int hashCode() {
        // Folds uuid then username with multiplier 31, matching the order in equals.
        return (this.uuid.hashCode() * 31) + this.username.hashCode();
    }

    @Override
    public String toString() {
        return "RemoveMember(uuid=" + this.uuid + ", username=" + this.username + ")";
    }
}
