package org.sollerel.BelraRo.util;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that evicts the least recently used entry once maxEntries is exceeded.
public final class LruMap extends LinkedHashMap {

    final int maxEntries;
    final LruCache cache;

    public LruMap(final LruCache cache, int initialSize, final int maxEntries) {
        // true selects access order, so get moves an entry to the end and the head is the least
        // recently used.
        super(initialSize, 0.75f, true);
        this.cache = cache;
        this.maxEntries = maxEntries;
    }

    @Override
    public final boolean removeEldestEntry(final Map.Entry eldest) {
        // Checked after each put; with maxEntries 0 every new entry is dropped at once.
        return this.size() > maxEntries;
    }

}
