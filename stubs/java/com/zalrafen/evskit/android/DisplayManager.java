// Stand-in for the EVS SDK's display manager (Evs.instance().display()): the glasses' screen
// size and its on/off switch, kept as state.
package com.zalrafen.evskit.android;

public final class DisplayManager {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 400;

    private boolean on = true;

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public synchronized void turnOn() {
        on = true;
    }

    public synchronized void turnOff(boolean keepSensors) {
        on = false;
    }

    public synchronized boolean isOn() {
        return on;
    }
}
