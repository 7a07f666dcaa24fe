/*
 * Group-update value announcing that the group with the given non-null UUID was left. Equality and
 * hash use that UUID alone, so repeated events for one group compare equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class GroupLeftEvent  extends   LiveGroupUpdate {
    public final UUID uuid;

    public GroupLeftEvent(UUID uuid) {
        // A null UUID throws here, which lets hashCode dereference the field safely.
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupLeftEvent)) {
            return false;
        }
        return Intrinsics.areEqual(this.uuid, ((GroupLeftEvent) obj).uuid);
    }

    @Override
    public int hashCode() {
        return this.uuid.hashCode();
    }

    @Override
    public String toString() {
        return "GroupLeft(uuid=" + this.uuid + ")";
    }
}
