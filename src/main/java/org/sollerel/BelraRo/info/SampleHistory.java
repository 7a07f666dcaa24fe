package org.sollerel.BelraRo.info;

import java.util.LinkedList;

/**
 * The samples of the last {@link #duration} ms, oldest first; a graph widget that shows a longer
 * interval raises the duration. Readers lock on {@link #lock}.
 */
public final class SampleHistory {
    public final Object lock = new Object();
    public final LinkedList<SensorSample> samples = new LinkedList<>();
    public long duration = 60_000L;

    public void add(long time, float value) {
        synchronized (lock) {
            samples.addLast(new SensorSample(time, value));
            while (!samples.isEmpty() && samples.getFirst().time < time - duration) {
                samples.removeFirst();
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            samples.clear();
        }
    }
}
