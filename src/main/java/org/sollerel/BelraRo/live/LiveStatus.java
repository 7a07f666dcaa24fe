package org.sollerel.BelraRo.live;

import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

/**
 * State of the live tracking session (FixProcessor.liveStatus): the connection state, when the server
 * last acknowledged a trackpoint and since when trackpoints wait to be sent.
 */
public final class LiveStatus {
    public volatile LiveInitState state = LiveInitState.LIVE_INIT;
    public volatile LiveInitState previousState = LiveInitState.LIVE_INIT;
    /** The state (as the status line reads it) */
    public volatile LiveInitState initState = LiveInitState.LIVE_INIT;
    /** The state before it (as the status line reads it: a landing acknowledged, a lost connection) */
    public volatile LiveInitState connState = LiveInitState.LIVE_INIT;
    /** time (ms) of the newest trackpoint acknowledged by the server, 0 if none */
    public final AtomicLong ackTime = new AtomicLong(0L);
    /** time (ms) of the oldest trackpoint not yet acknowledged, 0 if none is pending */
    public final AtomicLong oldestPendingTime = new AtomicLong(0L);

    public void setState(LiveInitState newState) {
        LiveInitState old;
        // The four fields change together under the lock, so two concurrent calls cannot both
        // report the same old state.
        synchronized (this) {
            old = state;
            // Setting the current state again changes nothing and posts no event.
            if (old == newState) {
                return;
            }
            previousState = old;
            state = newState;
            connState = old;
            initState = newState;
        }
        // Posted after leaving the lock, so subscribers called from post do not run while holding
        // it.
        EventBus.getDefault().post(new LiveStatusChanged(newState, old));
    }

    /** Minutes the server is behind: since the oldest pending trackpoint, else since the last ack. */
    public long getDelayMinutes() {
        // A pending trackpoint counts first; the last acknowledgement is used only when nothing is
        // waiting.
        long since = oldestPendingTime.get();
        if (since == 0L) {
            since = ackTime.get();
        }
        if (since == 0L) {
            return 0L;
        }
        // Whole minutes, rounded down: 150 000 ms gives 2. A clock set back gives 0, never a
        // negative delay.
        return Math.max(0L, (System.currentTimeMillis() - since) / 60_000L);
    }

    public String getDelayMinutesString() {
        return getDelayMinutes() + "'";
    }

    /** Short text for the notification: how long the live track has not reached the server. */
    public String describeError() {
        long minutes = getDelayMinutes();
        // Under one minute behind, or nothing sent yet, gives no text; 3 minutes gives " (3 min)".
        if (minutes <= 0L) {
            return "";
        }
        return String.format(" (%d min)", minutes);
    }

    /** The text the status line adds to a failing live state: how long the track has not reached the server. */
    public String getStatusMessage() {
        return describeError();
    }
}
