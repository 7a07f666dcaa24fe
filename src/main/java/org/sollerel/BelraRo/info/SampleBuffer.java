package org.sollerel.BelraRo.info;

import java.util.LinkedList;

/**
 * The samples (time, value) of the last {@link #duration} milliseconds, oldest first: the altitude
 * filter's samples, and the climb rate history of the vertical speed graph, which raises the
 * duration to the interval it shows. Readers lock on {@link #lock}.
 */
public final class SampleBuffer {
    public static final long WINDOW_MS = 60 * 1000L;

    public final Object lock = new Object();
    public final LinkedList<SensorSample> samples = new LinkedList<>();
    /** The samples under the name the altitude filter uses. */
    public final LinkedList<SensorSample> items = samples;
    public long duration = WINDOW_MS;

    public void add(long time, double value) {
        synchronized (lock) {
            // The value is narrowed to float.
            samples.addLast(new SensorSample(time, (float) value));
            // Trimming only happens on add, so a changed duration takes effect at the next sample.
            // For example duration 60000 and an add at 100000 keep the samples from 40000 on.
            while (!samples.isEmpty() && samples.getFirst().time < time - duration) {
                samples.removeFirst();
            }
        }
    }
}
