// Stand-in for the EVS SDK's input manager (Evs.instance().input()): touch pad switch and the
// listeners of touch events (no events without glasses).
package com.zalrafen.evskit.android;

import java.util.ArrayList;
import java.util.List;

public final class InputManager {
    public final List<Object> listeners = new ArrayList<>();
    private boolean touchEnabled = true;

    public List<Object> getListeners() {
        return listeners;
    }

    public synchronized void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public synchronized boolean isTouchEnabled() {
        return touchEnabled;
    }
}
