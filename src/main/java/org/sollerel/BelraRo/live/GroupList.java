/*
 * LiveGroupUpdate carrying the whole list of groups, with value semantics: two instances are equal
 * when their lists are equal, and hashCode and toString follow the list.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class GroupList extends LiveGroupUpdate {
    public final ArrayList<org.sollerel.BelraRo.rest.apis.LivetrackApi.GroupInfo> groups;

    public GroupList(ArrayList<org.sollerel.BelraRo.rest.apis.LivetrackApi.GroupInfo> groups) {
        super();
        // A null list is rejected here with an exception naming the groups parameter. This keeps
        // equals, hashCode and toString free of a null groups field.
        Intrinsics.checkNotNullParameter(groups, "groups");
        this.groups = groups;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GroupList)) {
            return false;
        }
        GroupList that = (GroupList) other;
        if (!Intrinsics.areEqual(this.groups, that.groups)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.groups.hashCode();
    }

    @Override
    public final String toString() {
        return "GroupList(groups=" + this.groups + ")";
    }
}
