package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import java.util.UUID;

public final class RemoveMemberAction extends LiveAction {
    public final UUID uuid;
    public final String username;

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
        if (!n9_2.c(this.uuid, removeMemberAction.uuid)) {
            return false;
        }
        return n9_2.c(this.username, removeMemberAction.username);
    }

    @Override
    public int hashCode() {
        return (this.uuid.hashCode() * 31) + this.username.hashCode();
    }

    @Override
    public String toString() {
        return "RemoveMember(uuid=" + this.uuid + ", username=" + this.username + ")";
    }
}
