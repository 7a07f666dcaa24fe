package org.sollerel.BelraRo.info;

import java.util.ArrayDeque;

/** The (time in ms, value) samples of the last windowMs before the newest one, and their mean. */
public final class TimeWindow {
    /**
     * Samples are dropped relative to the newest added time, not the clock.
     */
    public final long windowMs;
    private final ArrayDeque<long[]> times = new ArrayDeque<>();
    private final ArrayDeque<Double> values = new ArrayDeque<>();
    private double sum;

    public TimeWindow(long windowMs) {
        this.windowMs = windowMs;
    }

    public synchronized void add(long time, double value) {
        times.addLast(new long[]{time});
        values.addLast(value);
        sum += value;
        // Only the front is checked. With windowMs 1000, adding at 5000 keeps a sample at 4000 and
        // drops one at 3999.
        while (!times.isEmpty() && times.peekFirst()[0] < time - windowMs) {
            times.removeFirst();
            sum -= values.removeFirst();
        }
    }

    /** Mean of the samples in the window (NaN when empty). */
    public synchronized double average() {
        return values.isEmpty() ? Double.NaN : sum / values.size();
    }
}
