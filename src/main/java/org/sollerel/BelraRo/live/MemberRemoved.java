/*
 * A LiveGroupUpdate reporting that the member with this username was removed. The name must be
 * non-null and is the only field used by equals, hashCode and toString, so updates for the same
 * username compare equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

public final class MemberRemoved extends LiveGroupUpdate {

    public final String username;

    public MemberRemoved(String username) {
        super();
        Intrinsics.checkNotNullParameter(username, "username");
        this.username = username;
    }

    @Override
    public final String toString() {
        return "MemberRemoved(username=" + username + ")";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (!(o instanceof MemberRemoved)) {
                return false;
            }

            MemberRemoved other = (MemberRemoved) o;
            if (!Intrinsics.areEqual(username, other.username)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public final int hashCode() {
        return ((Object) username).hashCode();
    }
}
