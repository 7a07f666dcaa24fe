package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import java.util.UUID;

public final class GroupLeftEvent  extends   LiveGroupUpdate {
    public final UUID uuid;

    public GroupLeftEvent(UUID uuid) {
        n9_2.i("uuid", uuid);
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
        return n9_2.c(this.uuid, ((GroupLeftEvent) obj).uuid);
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
