/*
 * A size-bounded cache that locks its LruMap for its own clear, put and get. The map drops the
 * least recently accessed entry once maxEntries is exceeded.
 */
package org.sollerel.BelraRo.util;

public class LruCache {

    public final LruMap map;

    public LruCache(final int maxEntries) {
        map = new LruMap(this, maxEntries, maxEntries);
    }

    public final void clear() {
        synchronized (map) {
            map.clear();
        }
    }

    public final void put(final Object key, final Object value) {
        synchronized (map) {
            map.put(key, value);
        }
    }

    public final Object get(final Object key) {
        synchronized (map) {
            return map.get(key);
        }
    }

}
