/*
 * Keeps parallel deques of times and values with a running sum, so average is a single division;
 * add trims the samples that have left the window after each append, and every method locks the
 * instance.
 */
package org.sollerel.BelraRo.info;

import java.util.ArrayDeque;

/** The average of the values added during the last windowMs milliseconds. */
public final class SlidingAverage {
    public final long windowMs;
    private final ArrayDeque<Long> times = new ArrayDeque<>();
    private final ArrayDeque<Double> values = new ArrayDeque<>();
    private double sum;

    public SlidingAverage(long windowMs) {
        this.windowMs = windowMs;
    }

    public synchronized void add(long time, double value) {
        times.addLast(time);
        values.addLast(value);
        sum += value;
        // The cut-off is measured from the time just added. With windowMs 10000, adding at 25000
        // drops samples before 15000 and keeps one at exactly 15000.
        while (!times.isEmpty() && times.peekFirst() < time - windowMs) {
            times.removeFirst();
            sum -= values.removeFirst();
        }
    }

    /** NaN while empty. */
    public synchronized double average() {
        return values.isEmpty() ? Double.NaN : sum / values.size();
    }

    public synchronized void clear() {
        times.clear();
        values.clear();
        sum = 0.0;
    }
}
