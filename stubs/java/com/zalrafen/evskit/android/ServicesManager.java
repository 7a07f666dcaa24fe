// Stand-in for the EVS SDK's glasses services (Evs.instance().services()): firmware and battery
// of the connected glasses; without glasses there is no firmware and no charge to report.
package com.zalrafen.evskit.android;

import java.util.ArrayList;
import java.util.List;

public final class ServicesManager {
    private final List<Object> callbacks = new ArrayList<>();

    public synchronized void addCallback(Object callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(Object callback) {
        callbacks.remove(callback);
    }

    public String getFirmwareVersion() {
        return "";
    }

    /** Battery charge in percent. */
    public int getBatteryLevel() {
        return 0;
    }

    /** Remaining battery time in minutes. */
    public double getBatteryTimeMinutes() {
        return 0;
    }
}
