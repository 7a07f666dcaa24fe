/*
 * Cache type behind Geodesy's two result caches, built with the argument 16.
 */
package geodesy;

import org.sollerel.BelraRo.util.LruCache;

public final class ResultCache extends LruCache {
    public ResultCache() {
        super(16);
    }
}
