/*
 * LiveGroupUpdate reporting that the group with a given uuid was switched on or off. Instances are
 * equal only when both uuid and enabled match.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class GroupToggled extends LiveGroupUpdate {
    public final UUID uuid;
    public final boolean enabled;

    public GroupToggled(UUID uuid, boolean enabled) {
        super();
        // A null uuid is rejected at construction, which keeps hashCode from dereferencing null.
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        this.uuid = uuid;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GroupToggled)) {
            return false;
        }
        GroupToggled that = (GroupToggled) other;
        if (!Intrinsics.areEqual(this.uuid, that.uuid)) {
            return false;
        }
        if (this.enabled != that.enabled) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is the uuid hash times 31, plus 1 when enabled or 0 when disabled. For example,
        // a uuid hashing to 10 gives 311 when enabled and 310 when disabled.
        int result = this.uuid.hashCode() * 31;
        boolean z = this.enabled;
        return result + (z ? 1 : (z ? 1 : 0));
    }

    @Override
    public final String toString() {
        return "GroupToggled(uuid=" + uuid + ", enabled=" + enabled + ")";
    }
}
