/*
 * Turns each sample time into a slot number, (tpos - firstTime) / interval, and holds at most one
 * value per slot in a ring of size entries. writeIndex is always one past the newest slot written.
 * add keeps only the first value per slot, addMax keeps the largest, and both fill any slots they
 * skip with NaN. getRecent and average read only slots still inside the ring, skipping NaN
 * entries.
 */
package org.sollerel.BelraRo.info;

// Ring buffer of values stored in fixed-length time slots

public final class RecentValueBuffer {
    public final long interval;
    public final double[] buffer;
    public final int size;

    public long firstTime;
    public int writeIndex;
    public long lastTime;

    public double lastValue;


    public RecentValueBuffer(int interval, int numBuckets) {
        this.interval = interval;
        size = numBuckets;
        buffer = new double[numBuckets];
        for (int i = 0; i < numBuckets; i++) buffer[i] = Double.NaN;

    }

    public synchronized void add(long tpos, double value) {

        if (firstTime < 0) {
            firstTime = tpos;
        }
        lastTime = tpos;

        // Slot number for this sample; for example, interval 1000, firstTime 0 and tpos 4500 give
        // slot 4.
        int pos = (int) ((tpos - firstTime) / interval);
        // This also drops a second value aimed at the newest slot, because writeIndex already
        // points past it.
        if (pos < writeIndex) {
            // Ignore writes to the past
            return;
        }

        // Slots more than size behind pos fall out of the ring, so raising writeIndex keeps the
        // NaN fill to at most size slots. For example, size 10, writeIndex 3 and pos 20 give
        // writeIndex 11, which clears slots 11 to 19.
        int newWriteIndex = pos-size+1;
        if (writeIndex < newWriteIndex) {
            writeIndex = newWriteIndex;
        }

        for (int i = writeIndex; i < pos; i++)
            buffer[i % size] = Double.NaN;
        buffer[pos % size] = value;
        // Moving writeIndex to one past pos makes any later add to this slot count as past.
        writeIndex = pos + 1;
        lastValue = value;
    }
    public synchronized void addMax(long tpos, double value) {

        if (firstTime < 0) {
            firstTime = tpos;
        }
        lastTime = tpos;
        int pos = (int) ((tpos - firstTime) / interval);
        // Unlike add, addMax drops negative slot numbers outright.
        if (pos < 0) return;
        if (pos < writeIndex - 1) {
            // Ignore writes to the past
            return;
        } else if (pos == writeIndex - 1) {
            // Same slot as the last write, keep the maximum
            if (buffer[pos % size] < value)
                buffer[pos % size] = value;
            return;
        }

        int newWriteIndex = pos-size+1;
        if (writeIndex < newWriteIndex) {
            writeIndex = newWriteIndex;
        }

        for (int i = writeIndex; i < pos; i++)
            buffer[i % size] = Double.NaN;
        buffer[pos % size] = value;
        writeIndex = pos + 1;
        // lastValue changes only when a new slot opens, not when a larger value replaces the
        // newest slot's value.
        lastValue = value;
    }

    // Oldest stored value within the last 30 seconds
    public synchronized double getRecent() {
        // Picks the slot 30000 before lastTime, clamped to 0 and to the oldest slot still in the
        // ring. The scan then returns the first non-NaN value from there up to the newest slot.
        // For example, interval 1000, firstTime 0 and lastTime 50000 start the scan at slot 20.
        int pos = (int) ((lastTime - 30000 - firstTime) / interval);
        if (pos < 0) pos = 0;
        if (pos < writeIndex - size) pos = writeIndex - size;
        for (int i = pos; i < writeIndex; i++) {
            if (!Double.isNaN(buffer[i % size])) {
                return buffer[i % size];
            }
        }
        return Double.NaN;
    }

    // Mean of the stored values (NaN when there are none)
    public synchronized double average() {
        double sum = 0;
        int n = 0;
        // Starts at writeIndex - size, or at 0 before the ring has wrapped.
        for (int i = Math.max(0, writeIndex - size); i < writeIndex; i++) {
            double v = buffer[i % size];
            if (!Double.isNaN(v)) {
                sum += v;
                n++;
            }
        }
        return n > 0 ? sum / n : Double.NaN;
    }
}
