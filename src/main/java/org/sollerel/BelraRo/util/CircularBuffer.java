package org.sollerel.BelraRo.util;

/**
 * A ring buffer of doubles (kind 5) or longs (kind 6): data holds the values from head on, count of
 * them, wrapping at capacity. Writers that fill long values write data directly and count up.
 */
public final class CircularBuffer {
    public static final int DOUBLES = 5;
    public static final int LONGS = 6;

    public final int kind;
    public Object data;
    public int head;
    public int count;
    public int capacity;

    public CircularBuffer(int kind, Object unused) {
        this.kind = kind;
        this.capacity = 16;
        this.data = kind == LONGS ? new long[capacity] : new double[capacity];
    }

    /** Grows the buffer to n entries, keeping the values in order (head moves to 0). */
    public void resize(int n) {
        // Never shrinks. An n no larger than capacity changes nothing.
        if (n <= capacity) {
            return;
        }
        if (kind == LONGS) {
            long[] old = (long[]) data;
            long[] next = new long[n];
            // The reads use the old capacity as modulus, so capacity may change only after the
            // copy.
            for (int i = 0; i < count; i++) next[i] = old[(head + i) % capacity];
            data = next;
        } else {
            double[] old = (double[]) data;
            double[] next = new double[n];
            for (int i = 0; i < count; i++) next[i] = old[(head + i) % capacity];
            data = next;
        }
        head = 0;
        capacity = n;
    }

    /** Appends a value (a double buffer), growing when full. */
    public void add(double value) {
        if (count == capacity) {
            // Grows by half plus 20, so 16 becomes 44.
            resize(capacity / 2 + capacity + 20);
        }
        int index = (head + count) % capacity;
        // A long buffer stores the value cut to a whole number, so 2.9 is stored as 2.
        if (kind == LONGS) {
            ((long[]) data)[index] = (long) value;
        } else {
            ((double[]) data)[index] = value;
        }
        count++;
    }

    /** Drops the oldest value. */
    public void removeFirst() {
        // Removing from an empty buffer does nothing.
        if (count == 0) {
            return;
        }
        head = (head + 1) % capacity;
        count--;
    }
}
