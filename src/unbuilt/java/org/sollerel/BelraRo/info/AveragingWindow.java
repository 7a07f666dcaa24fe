package org.sollerel.BelraRo.info;

/**
 * The last capacity samples (time in ms, value) of a value sampled about every intervalMs;
 * averageAgo(ms) is the mean of the samples taken in the last ms before the newest one.
 */
public final class AveragingWindow {
    public final long intervalMs;
    public final int capacity;
    private final long[] times;
    private final double[] values;
    private int count;
    private int next;

    public AveragingWindow(long intervalMs, int capacity) {
        this.intervalMs = intervalMs;
        this.capacity = capacity;
        this.times = new long[capacity];
        this.values = new double[capacity];
    }

    public synchronized void add(long time, double value) {
        times[next] = time;
        values[next] = value;
        next = (next + 1) % capacity;
        if (count < capacity) {
            count++;
        }
    }

    /** Mean of the samples of the last ms (NaN when there is none). */
    public synchronized double averageAgo(long ms) {
        if (count == 0) {
            return Double.NaN;
        }
        long newest = times[(next - 1 + capacity) % capacity];
        double sum = 0;
        int n = 0;
        for (int i = 0; i < count; i++) {
            int idx = (next - 1 - i + 2 * capacity) % capacity;
            if (newest - times[idx] > ms) {
                break;
            }
            sum += values[idx];
            n++;
        }
        return n == 0 ? values[(next - 1 + capacity) % capacity] : sum / n;
    }

    public synchronized void clear() {
        count = 0;
        next = 0;
    }
}
