/*
 * Base for keys that hold one string in flarmKey, set once by the constructor.
 */
package org.sollerel.BelraRo.live;

public abstract class FlarmKey {

    public final String flarmKey;

    public FlarmKey(String flarmKey) {
        super();
        this.flarmKey = flarmKey;
    }
}
