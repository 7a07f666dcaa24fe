package org.sollerel.BelraRo.info;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The connection state of each external sensor link (Bluetooth, USB, UDP, TCP, FANET serial):
 * the readers report to it, the status line shows it. One {@link SensorInfo} per
 * {@link ConnectionType}; its state is {@link #UNAVAILABLE}, {@link #CONNECTING},
 * {@link #CONNECTED} or {@link #FAILED}. FixProcessor.cache holds the flight's one instance;
 * lock on it to walk {@link #entries}.
 */
public final class SensorStates {
    public static final int UNAVAILABLE = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECTED = 3;
    public static final int FAILED = 4;

    /**
     * Sorted by ConnectionType, so the links are always walked in the same order.
     */
    public final SortedMap<ConnectionType, SensorInfo> entries = new TreeMap<>();

    public synchronized SortedMap<ConnectionType, SensorInfo> getMap() {
        // The live map, not a copy. Writes hold this instance's lock, so readers lock on it to
        // iterate.
        return this.entries;
    }

    public synchronized SensorInfo get(ConnectionType type) {
        return this.entries.get(type);
    }

    /**
     * Not synchronized itself: it is only called from synchronized methods. The first report of a
     * link creates its entry.
     */
    private SensorInfo entry(ConnectionType type) {
        SensorInfo info = this.entries.get(type);
        if (info == null) {
            info = new SensorInfo();
            this.entries.put(type, info);
        }
        return info;
    }

    private synchronized void setState(ConnectionType type, int state) {
        SensorInfo info = entry(type);
        // SensorInfo.setState runs only on a real change; a repeated report of the same state does
        // nothing.
        if (info.state != state) {
            info.setState(state);
        }
    }

    /**
     * The state passed in is stored as is, whichever of the four values it is.
     */
    public void setUnavailable(ConnectionType type, int state) {
        setState(type, state);
    }

    public void setConnecting(ConnectionType type) {
        setState(type, CONNECTING);
    }

    public void setConnected(ConnectionType type) {
        setState(type, CONNECTED);
    }

    public void onConnected(ConnectionType type) {
        setConnected(type);
    }

    public void markConnected(ConnectionType type) {
        setConnected(type);
    }

    /** The link was lost; its reader tries again. */
    public void onDisconnected(ConnectionType type) {
        // Shown as CONNECTING rather than FAILED, because the reader keeps trying.
        setState(type, CONNECTING);
    }

    public void markDisconnected(ConnectionType type) {
        onDisconnected(type);
    }

    public void markFailed(ConnectionType type) {
        setState(type, FAILED);
    }

    /** The FLARM/FANET radio id of the device on this link. */
    public synchronized void setDeviceId(ConnectionType type, String id) {
        entry(type).flarmRadioId = id;
    }

    /** The reader of this link has stopped. */
    public synchronized void remove(ConnectionType type) {
        // A later report of this link creates a fresh entry without a device id.
        this.entries.remove(type);
    }

    /** A reader starts to connect over this link. */
    public void setConnectionType(ConnectionType type) {
        setConnecting(type);
    }

    /** Forgets the states of all links (the sensors are set up anew). */
    public synchronized void reset() {
        this.entries.clear();
    }
}
