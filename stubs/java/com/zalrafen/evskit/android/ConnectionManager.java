// Stand-in for the EVS SDK's connection manager (Evs.instance().connection()): no glasses are
// paired or connected; listeners are kept but never called.
package com.zalrafen.evskit.android;

import java.util.ArrayList;
import java.util.List;

public final class ConnectionManager {
    private final List<Object> listeners = new ArrayList<>();

    public boolean isConnected() {
        return false;
    }

    /** Name of the paired glasses, null when none is paired. */
    public String getDeviceName() {
        return null;
    }

    public synchronized void addListener(Object listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(Object listener) {
        listeners.remove(listener);
    }
}
