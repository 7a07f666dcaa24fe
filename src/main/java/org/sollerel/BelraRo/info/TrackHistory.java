package org.sollerel.BelraRo.info;

import java.util.LinkedList;

import org.sollerel.BelraRo.SensorsLocation;

/**
 * The fixes of the last minute, newest first. ObstacleAlerts reads the last seconds of it: the
 * bearings to tell circling from straight flight, and the altitude change and the distance flown
 * to get the glide slope. Readers lock on {@link #locations}.
 */
public final class TrackHistory {
    public static final long KEEP_MS = 60_000L;
    /** WGS84 (EarthModel code 1) */
    private static final int EARTH_MODEL = 1;

    public final LinkedList<TrackPoint> locations = new LinkedList<>();

    public void add(SensorsLocation loc) {
        synchronized (locations) {
            locations.addFirst(new TrackPoint(loc.time, loc.coord, loc.getAltitude(), loc.bearingGps));
            // addFirst keeps the newest at the head, so expired fixes are trimmed from the tail.
            // These are fixes more than KEEP_MS older than the one just added.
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

    /** The altitude change (m, up positive) from the oldest fix of the last ms milliseconds to the newest; 0 without two fixes. */
    public double change(long ms) {
        synchronized (locations) {
            // With fewer than two fixes there is no change to measure.
            if (locations.size() < 2) {
                return 0.0;
            }
            TrackPoint newest = locations.getFirst();
            TrackPoint oldest = newest;
            // oldest ends as the last fix no older than newest.time - ms. With fixes at 10 s, 8 s
            // and 5 s and ms 4000, it is the 8 s fix.
            for (TrackPoint p : locations) {
                if (p.time < newest.time - ms) {
                    break;
                }
                oldest = p;
            }
            return newest.altitude - oldest.altitude;
        }
    }

    /** The distance flown (m) along the fixes of the last ms milliseconds. */
    public double distance(long ms) {
        synchronized (locations) {
            if (locations.isEmpty()) {
                return 0.0;
            }
            // The window is measured from the newest fix's time, not the clock.
            long since = locations.getFirst().time - ms;
            double total = 0.0;
            TrackPoint previous = null;
            for (TrackPoint p : locations) {
                if (p.time < since) {
                    break;
                }
                if (previous != null) {
                    // Sums the legs between consecutive fixes inside the window. The leg to the
                    // first fix outside it is left out, and a single fix gives 0.
                    total += p.coord.distanceTo(previous.coord, EARTH_MODEL);
                }
                previous = p;
            }
            return total;
        }
    }
}
