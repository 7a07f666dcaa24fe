/*
 * Action requesting that the group with the given uuid be enabled or disabled. Equality needs both
 * uuid and enabled to match.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class LiveToggleGroup extends LiveAction {
    public final UUID uuid;
    public final boolean enabled;

    public LiveToggleGroup(UUID uuid, boolean enabled) {
        super();
        this.uuid = uuid;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LiveToggleGroup)) {
            return false;
        }
        LiveToggleGroup that = (LiveToggleGroup) other;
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
        // The hash is the uuid hash times 31, plus 1 when enabled. uuid is not null-checked at
        // construction, so a null uuid makes this throw NullPointerException.
        int result = this.uuid.hashCode() * 31;
        boolean z = this.enabled;
        return result + (z ? 1 : (z ? 1 : 0));
    }

    @Override
    public final String toString() {
        // The text form is labelled ToggleGroup rather than with the class name.
        return "ToggleGroup(uuid=" + uuid + ", enabled=" + enabled + ")";
    }
}
