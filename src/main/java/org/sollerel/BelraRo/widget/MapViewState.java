/*
 * Mutable holder for a map's bounds, zoom level and scale; bounds starts as a default BoundingBox.
 */
package org.sollerel.BelraRo.widget;

import geodesy.BoundingBox;

public final class MapViewState {

    public MapViewState() {
        this.bounds = new BoundingBox();
    }

    public BoundingBox bounds;
    public int zoomLevel;
    public float scale;
}
