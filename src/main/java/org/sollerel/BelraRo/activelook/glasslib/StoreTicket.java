/*
 * Record for one stored layout: an id, a last-access time that can change in place, and a list of
 * children, compared on all three.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class StoreTicket {
    public final byte ticketId;
    /** The glass id of the stored layout (= ticketId). */
    public final byte layoutId;
    /**
     * This is the only mutable field. Changing it changes equals and hashCode, so a ticket held in
     * a hash set or as a map key must not be updated there.
     */
    public long lastAccess;
    /**
     * equals compares the children through Intrinsics.areEqual, which accepts null. hashCode calls
     * children.hashCode() directly, so this list must not be null.
     */
    public final List children;

    public StoreTicket(byte ticketId, long lastAccess, List children) {
        this.ticketId = ticketId;
        this.layoutId = ticketId;
        this.lastAccess = lastAccess;
        this.children = children;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof StoreTicket)) return false;
        StoreTicket storeTicket = (StoreTicket) obj;
        // layoutId is not compared, since the constructor always sets it to ticketId.
        if (this.ticketId != storeTicket.ticketId) return false;
        if (this.lastAccess != storeTicket.lastAccess) return false;
        if (!Intrinsics.areEqual(this.children, storeTicket.children)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int idHash = Byte.valueOf(this.ticketId).hashCode();
        long access = this.lastAccess;
        // The long is folded into an int by XOR of its upper and lower 32 bits. The children hash
        // is added last without a multiplier.
        return this.children.hashCode() + (((idHash * 31) + ((int) (access ^ (access >>> 32)))) * 31);
    }

    @Override
    public final String toString() {
        return "StoreTicket(id=" + ((int) this.ticketId) + ", lastAccess=" + this.lastAccess + ", children=" + this.children + ")";
    }
}
