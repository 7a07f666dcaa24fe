/*
 * Asks for the members of the group given by uuid. Two requests for the same group are equal and
 * hash alike, so they count as one in sets and maps. uuid must not be null, or equals and hashCode
 * throw.
 */
package org.sollerel.BelraRo.live;

import java.util.UUID;

/** Loads the members of a live group. */
public final class MembersRequest extends LiveAction {
    public final UUID uuid;

    public MembersRequest(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof MembersRequest && uuid.equals(((MembersRequest) obj).uuid));
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "MembersRequest(uuid=" + uuid + ")";
    }
}
