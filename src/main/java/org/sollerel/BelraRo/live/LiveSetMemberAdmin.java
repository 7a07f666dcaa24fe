/*
 * Action to grant or revoke admin rights for username in the group identified by uuid. Two actions
 * are equal when uuid, username and admin all match, and hashCode mixes the same three fields.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;


import java.util.UUID;

public final class LiveSetMemberAdmin extends LiveAction {
    public final UUID uuid;
    public final String username;
    public final boolean admin;

    public LiveSetMemberAdmin(UUID uuid, String username, boolean admin) {
        super();
        this.uuid = uuid;
        this.username = username;
        this.admin = admin;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LiveSetMemberAdmin)) {
            return false;
        }
        LiveSetMemberAdmin that = (LiveSetMemberAdmin) other;
        if (!Intrinsics.areEqual(this.uuid, that.uuid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, that.username)) {
            return false;
        }
        if (this.admin != that.admin) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (uuid hash × 31 + username hash) × 31, plus 1 if admin. For example, hashes
        // 2 and 5 give (62 + 5) × 31 = 2077, or 2078 when admin is true. A null uuid or username
        // throws here because the constructor does not check them.
        int result = this.uuid.hashCode() * 31;
        result = (result + this.username.hashCode()) * 31;
        boolean z = this.admin;
        return result + (z ? 1 : (z ? 1 : 0));
    }

    @Override
    public final String toString() {
        // The text form uses the label SetMemberAdmin, without the Live prefix of the class name.
        return "SetMemberAdmin(uuid=" + uuid + ", username=" + username + ", admin=" + admin + ")";
    }
}
