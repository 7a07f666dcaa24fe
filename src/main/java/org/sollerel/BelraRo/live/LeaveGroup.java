/*
 * Action asking to leave the group identified by uuid, with equality, hash and text form based on
 * that uuid alone.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class LeaveGroup extends LiveAction {
    public final UUID uuid;

    public LeaveGroup(UUID uuid) {
        super();
        this.uuid = uuid;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LeaveGroup)) {
            return false;
        }
        LeaveGroup that = (LeaveGroup) other;
        if (!Intrinsics.areEqual(this.uuid, that.uuid)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The constructor makes no null check. A null uuid makes this throw NullPointerException,
        // while equals and toString accept it.
        return this.uuid.hashCode();
    }

    @Override
    public final String toString() {
        return "LeaveGroup(uuid=" + uuid + ")";
    }
}
