// Stand-in for the EVS SDK's FrameQueue: the frames waiting to be sent, oldest first; when more
// than maxCount wait, the oldest is dropped. count is the number waiting (0 empties the queue).
package com.zalrafen.evskit.android;

import java.util.ArrayDeque;

public final class FrameQueue<T> {
    private final ArrayDeque<T> items;
    private final int maxCount;
    public int count;

    public FrameQueue(int initialCapacity, int maxCount, int count) {
        this.items = new ArrayDeque<>(Math.max(1, initialCapacity));
        this.maxCount = maxCount;
        this.count = count;
    }

    private void sync() {
        while (items.size() > count && !items.isEmpty()) {
            items.removeLast();
        }
        count = items.size();
    }

    public synchronized void add(T item) {
        sync();
        items.addLast(item);
        if (items.size() > maxCount) {
            items.removeFirst();
        }
        count = items.size();
    }

    public synchronized T poll() {
        sync();
        T item = items.pollFirst();
        count = items.size();
        return item;
    }
}
