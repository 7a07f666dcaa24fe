package org.sollerel.BelraRo.info;

import org.sollerel.BelraRo.SensorsLocation;

/**
 * The altitude of the flight over time, from which the climb rate at any moment is read.
 */
public final class PressureSource {
    /** The span over which the climb rate is measured. */
    public static final long VARIO_SPAN_MS = 10000;

    public final TimeSeries altitudes = new TimeSeries();

    public synchronized void add(SensorsLocation loc) {
        double altitude = loc.getAltitude();
        if (!Double.isNaN(altitude) && !Double.isInfinite(altitude)) {
            // NaN and infinite altitudes are skipped, so they never enter the series.
            altitudes.add(loc.time, altitude);
        }
    }

    /** The climb rate (m/s) over the span ending at time, null while the series is too short. */
    public synchronized Double getVario(long time) {
        int count = altitudes.count;
        if (count < 2) {
            return null;
        }
        // Slot of the oldest sample still held once count has passed capacity; for example
        // capacity 100 and count 130 give slot 30.
        long oldest = altitudes.times[(count > altitudes.capacity ? count - altitudes.capacity : 0) % altitudes.capacity];
        // Null until the series reaches back the full span, so no rate is given from a shorter
        // one.
        if (oldest > time - VARIO_SPAN_MS) {
            return null;
        }
        double now = altitudes.valueAt(time);
        double before = altitudes.valueAt(time - VARIO_SPAN_MS);
        if (Double.isNaN(now) || Double.isNaN(before)) {
            return null;
        }
        // For example 1012 m now and 1000 m ten seconds earlier give 1.2 m/s.
        return (now - before) * 1000.0 / VARIO_SPAN_MS;
    }

    public synchronized void reset() {
        altitudes.clear();
    }
}
