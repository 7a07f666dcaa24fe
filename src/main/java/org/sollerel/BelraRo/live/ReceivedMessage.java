/*
 * Value holder for a received message: text, timestamp, creation time, sender and an optional
 * sender group. equals compares all five fields. hashCode combines them in the same order with
 * factor 31, so equal messages hash alike.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

import java.util.GregorianCalendar;
import java.util.UUID;

public final class ReceivedMessage extends LiveOutgoingMessage {

    public final String text;
    public final GregorianCalendar timestamp;
    public final long creationTime;
    public final LiveFlightUser sender;
    /**
     * May be null, and hashCode maps a null group to 0.
     */
    public final UUID senderGroup;


    public ReceivedMessage(String text, GregorianCalendar timestamp, long creationTime, LiveFlightUser sender, UUID senderGroup) {
        super();
        this.text = text;
        this.timestamp = timestamp;
        this.creationTime = creationTime;
        this.sender = sender;
        this.senderGroup = senderGroup;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (!(o instanceof ReceivedMessage)) {
                return false;
            }

            ReceivedMessage other = (ReceivedMessage) o;
            String thisText = this.text;
            String otherText = other.text;
            if (!Intrinsics.areEqual(thisText, otherText)) {
                return false;
            }

        }

        // Reached only when o is a ReceivedMessage with equal text, so the casts below cannot
        // fail.
        if (!Intrinsics.areEqual(timestamp, ((ReceivedMessage) o).timestamp)) {
            return false;
        } else if (creationTime != ((ReceivedMessage) o).creationTime) {
            return false;
        } else if (!Intrinsics.areEqual(sender, ((ReceivedMessage) o).sender)) {
            return false;
        } else if (!Intrinsics.areEqual(senderGroup, ((ReceivedMessage) o).senderGroup)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int result = text.hashCode();
        result = result * 31 + ((Object) timestamp).hashCode();
        result = result * 31 + Long.hashCode(creationTime);
        result = result * 31 + ((Object) sender).hashCode();
        UUID group_ = senderGroup;
        // Only senderGroup gets a null check here, while text, timestamp and sender are hashed
        // directly.
        result = result * 31 + (group_ == null ? 0 : ((Object) group_).hashCode());
        return result;
    }

    @Override
    public final String toString() {
        // The timestamp is printed under the label tstamp.
        return "ReceivedMessage(text=" + text + ", tstamp=" + timestamp + ", creationTime=" + creationTime + ", sender=" + sender + ", senderGroup=" + senderGroup + ")";
    }
}
