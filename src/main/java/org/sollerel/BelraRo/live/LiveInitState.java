package org.sollerel.BelraRo.live;

/**
 * States of the live tracking session, as shown by the status line, the glasses and the notification.
 * (Some files still call it LiveState: it is one enum.)
 */
public enum LiveInitState {
    /**
     * The starting value of all four state fields of LiveStatus.
     */
    LIVE_INIT,
    LIVE_PREPARE,
    LIVE_CONNECTING,
    LIVE_WAITING,
    LIVE_SENDING_DATA,
    LIVE_SENDING_LANDING,
    LIVE_LANDING_ACKNOWLEDGED,
    LIVE_DISCONNECTED,
    LIVE_RECONNECTING
}
