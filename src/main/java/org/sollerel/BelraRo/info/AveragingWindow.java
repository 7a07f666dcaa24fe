/*
 * Keeps a circular array of buckets, where each bucket collects the samples that arrive before its
 * first sample's time plus windowMs. When a sample falls outside the newest bucket, add opens a
 * new bucket in the next slot, overwriting the oldest once count passes capacity. averageWithin
 * walks back from the newest bucket and stops at the first bucket that starts too early.
 * averageAgo measures that cutoff back from the last sample time. Every method except the
 * constructor synchronizes on the instance.
 */
package org.sollerel.BelraRo.info;

// Averages samples over a time span, grouping them into buckets of a fixed length

public final class AveragingWindow {
    public final int windowMs;
    public final int capacity;
    public AverageBucket[] buckets;
    public int count;
    public long lastTime;
    public double lastValue;


    public AveragingWindow(int windowMs, int capacity) {
        this.windowMs = windowMs;
        this.capacity = capacity;
        reset();
    }

    public synchronized void add(long tpos, double value) {
        lastValue = value;
        // A sample joins the newest bucket only if it arrives before that bucket's start plus
        // windowMs. For example, with windowMs 1000 and a bucket starting at 5000, tpos 5999 joins
        // it and tpos 6000 opens a new bucket.
        if (count > 0 && tpos < buckets[(count-1)%capacity].startTime + windowMs) {
            buckets[(count-1)%capacity].sum += value;
            buckets[(count-1)%capacity].count++;
            lastTime = tpos;
            return;
        }
        buckets[count%capacity].startTime = tpos;
        buckets[count%capacity].sum = value;
        buckets[count%capacity].count = 1;
        // count keeps growing past capacity, and the slot index is count modulo capacity.
        count++;
        lastTime = tpos;
    }

    public synchronized double averageAgo(long delta) {
        // A delta of 0 returns the latest raw sample, not a bucket average.
        if (delta == 0) return lastValue;
        return averageWithin(lastTime - delta);
    }
    public synchronized double averageWithin(long icutoff) {

        // The cutoff moves back one window, so a bucket that starts up to windowMs before icutoff
        // still counts.
        long cutoff = icutoff - windowMs;

        int numBuckets = 0;
        double sum = 0;
        // Only the last capacity buckets still exist in the array.
        int start = count - capacity < 0 ? 0 : count - capacity;

        for (int i = count-1; i >= start; i--) {
            if (buckets[i%capacity].startTime > cutoff) {
                sum += buckets[i%capacity].sum;
                numBuckets += buckets[i%capacity].count;
            } else break;
        }

        if (numBuckets == 0) return Double.NaN;
        return sum / numBuckets;
    }

    public synchronized void reset() {
        buckets = new AverageBucket[capacity];
        for (int i = 0; i < capacity; i++) {
            buckets[i] = new AverageBucket();
        }
        count = 0;
        lastTime = -1;
        lastValue = Double.NaN;
    }
}
