// Stand-in for the EVS SDK's screen stack (Evs.instance().screens()): the screens shown on the
// glasses, the last added on top.
package com.zalrafen.evskit.android;

import java.util.ArrayList;
import java.util.List;

public final class ScreenManager {
    private final List<Screen> screens = new ArrayList<>();

    public synchronized void addScreen(Screen screen, boolean animated) {
        screens.remove(screen);
        screens.add(screen);
    }

    public synchronized void removeScreen(Screen screen, boolean animated) {
        screens.remove(screen);
    }

    /** The screen on top, or null. */
    public synchronized Screen getCurrentScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }
}
