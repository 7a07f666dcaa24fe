/*
 * Stores timestamped values in parallel circular arrays that start at 100 entries. count keeps
 * rising, and the slot index is count modulo capacity, so a full ring overwrites its oldest
 * entries. add keeps stored times non-decreasing, which the interpolating search in valueAt relies
 * on. ensureCapacity grows the arrays and copies the retained entries into order from index 0.
 * valueAt and varianceSince call it when a query reaches the oldest retained entry, so the history
 * lengthens when older values are requested.
 */
package org.sollerel.BelraRo.info;

import java.util.Arrays;
import org.sollerel.BelraRo.util.Logger;

@SuppressWarnings("WeakerAccess")
public final class TimeSeries {
    public long[] times;
    public double[] values;
    public int capacity;
    public int count;
    public long lastTime;

    public TimeSeries() {
        clear();
    }

    public synchronized void add(long time, double value) {
        // A time earlier than the previous one is raised to it, which keeps the times
        // non-decreasing.
        if (time < lastTime) time = lastTime;
        times[count % capacity] = time;
        values[count % capacity] = value;
        count++;
        lastTime = time;
    }


    public void ensureCapacity(int bucketsRequired) {
        // Requests above 5000 are only logged; they are still carried out.
        if (bucketsRequired > 5000) {
            // Unexpectedly large history
            Logger.logError(String.format("Trying to expand history over capacity: %s",
                    Arrays.toString(Thread.currentThread().getStackTrace())));
        }
        if (bucketsRequired <= capacity) return;
        // Grows by 10% plus 10 spare slots; for example, 200 required gives 230.
        int newCapacity = bucketsRequired + bucketsRequired / 10 + 10;
        double[] oldValues = values;
        long[] oldTimes = times;
        double[] newValues = new double[newCapacity];
        long[] newTimes = new long[newCapacity];
        int newCount = 0;

        // Copies the retained entries oldest first, so afterwards they sit at indexes 0 to
        // newCount-1 and count equals the number retained.
        for (int i = count < capacity ? 0 : count - capacity; i < count; i++) {
            newValues[newCount] = oldValues[i % capacity];
            newTimes[newCount] = oldTimes[i % capacity];
            newCount++;
        }

        capacity = newCapacity;
        count = newCount;
        values = newValues;
        times = newTimes;
    }

    public synchronized double valueAt(long time) {
        int left, right;
        // Once the ring has wrapped, the retained entries are logical indexes count-capacity
        // through count-1.
        if (count > capacity) {
            left = count - capacity;
            right = count - 1;
        } else {
            left = 0;
            right = count - 1;
            if (count < 2) {
                // With one sample, that sample is returned for any time; with none, the result is
                // NaN.
                if (count == 1) return values[0];
                else return Double.NaN;
            }
        }
        // Times never decrease, so this means every retained time equals lastTime, and the guess
        // below would divide by zero.
        if (times[left%capacity] >= lastTime) return Double.NaN;
        // The first guess assumes evenly spaced samples. For example, left 0, right 10, oldest
        // time 0, lastTime 1000 and time 450 give guess 4.
        int guess = (int)Math.floor((double)((time - times[left%capacity]) * (right-left)) / (lastTime - times[left%capacity]) + left);
        int i = guess;
        // The clamps keep both i and i+1 on valid entries.
        if (i < left) i = left;
        if (i >= right) i = right - 1;
        while (i > left && times[i%capacity] > time) i--;
        while (i < right - 1 && times[(i+1)%capacity] <= time) i++;

        // After the two scans, i is the last entry at or before time, unless time precedes every
        // retained entry.
        long t0 = times[(i)%capacity];
        long t1 = times[(i+1)%capacity];

        if (time < t0) {
            // Requested time is older than the retained samples; grow the history
            double r = values[(i%capacity)];
            // Growth only matters once the ring has wrapped. For an older time, guess falls below
            // left, so right - guess + 1 exceeds capacity. For example, left 50, right 149 and
            // guess 30 request 120 slots, giving capacity 142. The oldest retained value is
            // returned for now.
            if (count >= capacity)
                ensureCapacity(right - guess + 1);
            return r;
        } else if (time > t1) {
            return values[(i+1)%capacity];
        } else {
            double v0 = values[(i%capacity)];
            double v1 = values[(i+1)%capacity];
            // Equal timestamps would divide by zero, so their mean is used instead.
            if (t0 == t1)
                return (v0 + v1) / 2;
            // Linear interpolation; for example, t0 1000 with v0 2, t1 2000 with v1 4, and time
            // 1250 give 2.5.
            return v0 + (v1 - v0) * (time - t0) / (t1 - t0);
        }
    }

    public synchronized double valueAgo(long delta) {
        // lastTime stays -1 until the first add, so an empty series gives NaN.
        if (lastTime >= 0) return valueAt(lastTime - delta);
        else return Double.NaN;
    }

    public synchronized double last() {
        if (count > 0) return values[(count-1) % capacity];
        else return Double.NaN;
    }

    /**
     * Mean squared deviation from refValue over the entries at or after startTime, walking back
     * from the newest entry until an older time appears.
     */
    public synchronized double varianceSince(long startTime, double refValue) {
        int left = 0;
        if (count > capacity) {
            left = count - capacity;
        }
        double sum2 = 0;
        int len = 0;
        for (int i = count-1; i >= left; i--) {
            if (times[i%capacity] < startTime) break;
            double val = values[i%capacity] - refValue;
            sum2 += val * val;
            len++;
        }
        if (len > 0) {
            // When every retained entry was used, the window may reach past the history. Capacity
            // then grows by half plus 10 for later calls, but this result still covers only the
            // retained entries.
            if (len == capacity)
                ensureCapacity(capacity * 3 / 2 + 10);
            return sum2 / len;
        } else {
            return Double.NaN;
        }
    }

    public synchronized void clear() {
        // Back to 100 empty slots, discarding all history and any earlier growth.
        capacity = 100;
        values = new double[capacity];
        times = new long[capacity];
        count = 0;
        lastTime = -1;
    }

}
