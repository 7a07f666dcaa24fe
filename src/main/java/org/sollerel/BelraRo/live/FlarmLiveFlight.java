/*
 * A PendingState that refers to a flight by its UUID, which must be non-null. The UUID is the only
 * value compared, hashed and printed, so two instances for the same UUID are equal. hashCode
 * delegates to UUID.hashCode to match equals.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;

public final class FlarmLiveFlight extends PendingState {

    public final UUID uuid;


    public FlarmLiveFlight(UUID uuid) {
        super();
        Intrinsics.checkNotNullParameter(uuid, "uuid");
        this.uuid = uuid;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (!(o instanceof FlarmLiveFlight)) {
                return false;
            }

            FlarmLiveFlight other = (FlarmLiveFlight) o;
            if (!Intrinsics.areEqual(uuid, other.uuid)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public final int hashCode() {
        return ((Object) uuid).hashCode();
    }

    @Override
    public final String toString() {
        return "FlarmLiveFlight(uuid=" + uuid + ")";
    }
}
