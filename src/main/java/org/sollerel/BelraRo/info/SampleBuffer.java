package org.sollerel.BelraRo.info;

import java.util.LinkedList;

/** The altitude samples (time, value) of the last WINDOW_MS milliseconds. */
public final class SampleBuffer {
    public static final long WINDOW_MS = 60 * 1000L;

    public final Object lock = new Object();
    public final LinkedList<double[]> items = new LinkedList<>();

    public void add(long time, double value) {
        synchronized (lock) {
            items.addLast(new double[]{time, value});
            while (!items.isEmpty() && items.getFirst()[0] < time - WINDOW_MS) {
                items.removeFirst();
            }
        }
    }
}
