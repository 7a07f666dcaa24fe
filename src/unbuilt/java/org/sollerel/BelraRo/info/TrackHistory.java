package org.sollerel.BelraRo.info;

import java.util.LinkedList;

import org.sollerel.BelraRo.SensorsLocation;

/**
 * The fixes of the last minute, newest first (ObstacleAlerts reads the last seconds of it to
 * tell circling from straight flight). Readers lock on {@link #locations}.
 */
public final class TrackHistory {
    public static final long KEEP_MS = 60_000L;

    public final LinkedList<TrackPoint> locations = new LinkedList<>();

    public void add(SensorsLocation loc) {
        synchronized (locations) {
            locations.addFirst(new TrackPoint(loc.time, loc.coord, loc.bearingGps));
            while (!locations.isEmpty() && locations.getLast().time < loc.time - KEEP_MS) {
                locations.removeLast();
            }
        }
    }

    public void clear() {
        synchronized (locations) {
            locations.clear();
        }
    }
}
