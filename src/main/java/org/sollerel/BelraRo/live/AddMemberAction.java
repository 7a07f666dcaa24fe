/*
 * Value object for a request to add the user with the given username to the group with the given
 * UUID. Equality, hash and text form are built from both fields, so two requests for the same user
 * and the same group compare equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class AddMemberAction extends LiveAction {
    public final UUID uuid;
    public final String username;

    public AddMemberAction(String username, UUID uuid) {
        // Only username is checked here, so a null username throws at construction.
        Intrinsics.checkNotNullParameter(username, "username");
        this.uuid = uuid;
        this.username = username;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AddMemberAction)) {
            return false;
        }
        AddMemberAction addMemberAction = (AddMemberAction) obj;
        if (!Intrinsics.areEqual(this.uuid, addMemberAction.uuid)) {
            return false;
        }
        return Intrinsics.areEqual(this.username, addMemberAction.username);
    }

    @Override
    public int hashCode() {
        // Combines both fields as uuid hash times 31 plus username hash, matching the fields that
        // equals compares.
        return (this.uuid.hashCode() * 31) + this.username.hashCode();
    }

    @Override
    public String toString() {
        return "AddMember(uuid=" + this.uuid + ", username=" + this.username + ")";
    }
}
