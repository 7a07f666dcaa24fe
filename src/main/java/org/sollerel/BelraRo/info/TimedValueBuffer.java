package org.sollerel.BelraRo.info;

/**
 * Samples (time in ms, value), oldest overwritten when full: the index i of the count samples
 * added so far is at i % capacity (the last capacity are kept). Callers may resize it.
 */
public class TimedValueBuffer {
    public int capacity;
    public int count;
    public double[] values;
    public long[] times;
    public long lastTime;
    private int first;

    public TimedValueBuffer() {
        this(200);
    }

    public TimedValueBuffer(int capacity) {
        this.capacity = capacity;
        this.values = new double[capacity];
        this.times = new long[capacity];
    }

    public synchronized void add(long time, double value) {
        // The slot is count % capacity, so once full the oldest is overwritten. With capacity 200,
        // the 201st sample (count 200) lands in slot 0.
        values[count % capacity] = value;
        times[count % capacity] = time;
        lastTime = time;
        count++;
    }

    /** Grows to n entries, keeping the samples (indexes stay i % capacity). */
    public synchronized void resize(int n) {
        // Never shrinks: an n at or below capacity leaves everything as it is.
        if (n <= capacity) {
            return;
        }
        double[] nv = new double[n];
        long[] nt = new long[n];
        int oldest = oldest();
        // Each kept sample moves from slot i % capacity to i % n, so the i % capacity rule holds
        // for the new size. With capacity 4, count 6 and n 8, samples 2..5 go to slots 2..5.
        for (int i = oldest; i < count; i++) {
            nv[i % n] = values[i % capacity];
            nt[i % n] = times[i % capacity];
        }
        values = nv;
        times = nt;
        capacity = n;
        // After growing, count - capacity can fall below the oldest sample really held: count 6, n
        // 8 gives -2, but only 2..5 are stored. first keeps that floor.
        first = oldest;
    }

    /** Index (counted over all samples added) of the oldest sample still kept. */
    public synchronized int oldest() {
        return Math.max(first, count - capacity);
    }

    /** The newest value (NaN when empty). */
    public synchronized double last() {
        return count == 0 ? Double.NaN : values[(count - 1) % capacity];
    }

    /** The newest value at least ms older than the newest sample (the oldest kept, if none). */
    public synchronized double valueBefore(long ms) {
        if (count == 0) {
            return Double.NaN;
        }
        int oldest = oldest();
        for (int i = count - 1; i >= oldest; i--) {
            // Walks from newest to oldest. With lastTime 10000 and ms 3000, it returns the newest
            // sample at or before 7000.
            if (times[i % capacity] <= lastTime - ms) {
                return values[i % capacity];
            }
        }
        return values[oldest % capacity];
    }

    /** Variance around mean of the samples taken at or after since. */
    public synchronized double varianceSince(long since, double mean) {
        int oldest = oldest();
        double sum = 0;
        int n = 0;
        // Stops at the first sample older than since, counting back from the newest.
        for (int i = count - 1; i >= oldest && times[i % capacity] >= since; i--) {
            double d = values[i % capacity] - mean;
            sum += d * d;
            n++;
        }
        // Population variance (divides by n), measured around the given mean rather than the
        // samples' own.
        return n == 0 ? Double.NaN : sum / n;
    }
}
