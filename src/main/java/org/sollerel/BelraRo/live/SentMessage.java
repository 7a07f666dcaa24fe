/*
 * Record of a message the user sent: its text, send time, recipient and XCSendMessage payload,
 * plus a mutable delivery state that starts at FlarmIds.MSG_PENDING. attachments and history start
 * empty. equals and hashCode cover text, timestamp, recipient, message and state but not
 * attachments or history. toString prints state through FlarmIds.stateName.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;


import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public final class SentMessage extends LiveOutgoingMessage {
    public final String text;
    public final GregorianCalendar timestamp;
    public final MessageRecipient recipient;
    public final LiveProto.XCSendMessage message;

    /**
     * The only mutable field that takes part in equality. Changing it while the object sits in a
     * hash-based collection changes its hash.
     */
    public int state;
    public final HashMap<String, GregorianCalendar> attachments;
    public final ArrayList<GregorianCalendar> history;

    public SentMessage(String text, GregorianCalendar tstamp, MessageRecipient recipient, LiveProto.XCSendMessage msg) {
        super();
        int n = FlarmIds.MSG_PENDING;
        this.text = text;
        this.timestamp = tstamp;
        this.recipient = recipient;
        this.message = msg;
        this.state = n;
        this.attachments = new HashMap<>();
        this.history = new ArrayList<>();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SentMessage)) {
            return false;
        }
        SentMessage that = (SentMessage) other;
        if (!Intrinsics.areEqual(this.text, that.text)) {
            return false;
        }
        if (!Intrinsics.areEqual(timestamp, that.timestamp)) {
            return false;
        }
        if (!Intrinsics.areEqual(recipient, that.recipient)) {
            return false;
        }
        if (!Intrinsics.areEqual(message, that.message)) {
            return false;
        }
        if (state != that.state) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with multiplier 31. A null text, timestamp,
        // recipient or message throws NullPointerException here, since the constructor does not
        // check them.
        int result = text.hashCode() * 31;
        result = (result + timestamp.hashCode()) * 31;
        result = (result + recipient.hashCode()) * 31;
        result = (result + message.hashCode()) * 31;
        result = result + Integer.hashCode(state);
        return result;
    }

    @Override
    public final String toString() {
        int n = state;
        return "SentMessage(text=" + text + ", tstamp=" + timestamp + ", recipient=" + recipient + ", msg=" + message + ", state=" + FlarmIds.stateName(n) + ")";
    }
}
