package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import java.util.UUID;

public final class FlarmLiveFlight extends PendingState {

    public final UUID uuid;


    public FlarmLiveFlight(UUID uuid) {
        super();
        n9_2.i("uuid", uuid);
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
            if (!n9_2.c(uuid, other.uuid)) {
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
