/*
 * Immutable action holding one UUID that names the group to delete. Equality and hash depend on
 * that UUID alone, so two deletions of one group are equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class DeleteGroupAction extends LiveAction {
    public final UUID uuid;

    /**
     * The UUID is stored as given, with no null check.
     */
    public DeleteGroupAction(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeleteGroupAction)) {
            return false;
        }
        return Intrinsics.areEqual(this.uuid, ((DeleteGroupAction) obj).uuid);
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public String toString() {
        return "DeleteGroup(uuid=" + this.uuid + ")";
    }
}
