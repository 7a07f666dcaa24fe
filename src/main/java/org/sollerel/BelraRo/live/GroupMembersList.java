/*
 * LiveGroupUpdate carrying the full member list of a group. Two instances are equal when their
 * member lists are equal, and hashCode and toString are derived from that list.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class GroupMembersList extends LiveGroupUpdate {
    public final ArrayList<org.sollerel.BelraRo.rest.apis.LivetrackApi.MemberInfo> members;

    public GroupMembersList(ArrayList<org.sollerel.BelraRo.rest.apis.LivetrackApi.MemberInfo> members) {
        super();
        // Throws at construction when members is null. As a result, hashCode can call
        // members.hashCode without a null check.
        Intrinsics.checkNotNullParameter(members, "members");
        this.members = members;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GroupMembersList)) {
            return false;
        }
        GroupMembersList that = (GroupMembersList) other;
        if (!Intrinsics.areEqual(this.members, that.members)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.members.hashCode();
    }

    @Override
    public final String toString() {
        return "GroupMembersList(members=" + this.members + ")";
    }
}
