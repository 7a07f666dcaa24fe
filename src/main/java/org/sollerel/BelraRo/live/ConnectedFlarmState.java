package org.sollerel.BelraRo.live;

/** State of a FLARM id whose positions are being received on the radio (FLARM/FANET). */
public final class ConnectedFlarmState extends PendingState {
    /**
     * Time in ms from System.currentTimeMillis when FlarmRegistry.addPosition last heard the id.
     */
    public final long lastSeen;

    public ConnectedFlarmState(long lastSeen) {
        super();
        this.lastSeen = lastSeen;
    }

    @Override
    public String toString() {
        return "ConnectedFlarmState(lastSeen=" + lastSeen + ")";
    }
}
