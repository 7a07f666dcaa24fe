/*
 * Message recipient wrapping one GroupInfo. Equality, hash code and text form are all taken from
 * the wrapped group.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.rest.apis.LivetrackApi;

public final class RecipientGroup extends MessageRecipient {

    public final LivetrackApi.GroupInfo group;

    public RecipientGroup(LivetrackApi.GroupInfo group) {
        this.group = group;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RecipientGroup)) {
            return false;
        }

        RecipientGroup other = (RecipientGroup) o;

        // areEqual tolerates null, so two recipients with null groups count as equal.
        return Intrinsics.areEqual(group, other.group);
    }

    @Override
    public final int hashCode() {
        // Unlike equals, this throws if group is null.
        return group.hashCode();
    }

    @Override
    public final String toString() {
        return "RecipientGroup(group=" + group + ")";
    }
}
