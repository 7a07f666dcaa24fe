// Stand-in for the EVS SDK's event registry (Evs.instance().events()): keeps the registered
// listeners; no glasses events arrive without glasses.
package com.zalrafen.evskit.android;

import java.util.ArrayList;
import java.util.List;

public final class EventsManager {
    private final List<Object> listeners = new ArrayList<>();

    public synchronized void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }

    public synchronized List<Object> getListeners() {
        return new ArrayList<>(listeners);
    }
}
