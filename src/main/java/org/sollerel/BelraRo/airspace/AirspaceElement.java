package org.sollerel.BelraRo.airspace;

import java.util.List;

/**
 * A drawable item with a stable key. By default it is a closed outline whose map id is its key.
 */
public interface AirspaceElement {
    boolean isVisible();
    String getKey();
    List getPoints();

    /** Whether the outline is a closed ring (an airspace); a cable or line obstacle is open. */
    default boolean isClosed() {
        return true;
    }

    /** The points the map draws (the outline). */
    default List getGeometry() {
        return getPoints();
    }

    /** The id the map caches the drawn path under. */
    default String getId() {
        return getKey();
    }
}
