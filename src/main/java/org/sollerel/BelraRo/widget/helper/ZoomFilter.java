package org.sollerel.BelraRo.widget.helper;

import org.sollerel.BelraRo.navig.ItemFilter;
import org.sollerel.BelraRo.navig.Waypoint;

/**
 * Which places of the places database (takeoffs placeType 1, cities placeType 2) belong to the
 * map at a zoom index (MapWidget's zoomIndex: steps of sqrt(2), two per tile zoom level):
 * takeoffs and cities each when enabled; the farther out the map is zoomed, the bigger a city
 * (placeSize) must be; takeoffs only from TAKEOFF_ZOOM in.
 */
public final class ZoomFilter implements ItemFilter {
    /** Zoom index from which every city is shown; each two steps out drop the smallest size class. */
    public static final int ALL_CITIES_ZOOM = 22;
    /** Zoom index from which takeoffs are shown. */
    public static final int TAKEOFF_ZOOM = 18;

    public final int zoom;
    public final boolean takeoffs;
    public final boolean cities;

    public ZoomFilter(int zoom, boolean takeoffs, boolean cities) {
        this.zoom = zoom;
        this.takeoffs = takeoffs;
        this.cities = cities;
    }

    /** The smallest city size class shown at this zoom. */
    public final int minCitySize() {
        // Java division truncates toward 0. Zoom 22 gives 0, 21 gives 1, 20 gives 1, 19 gives 2;
        // zoom 24 gives (-1)/2 = 0.
        return Math.max(0, (ALL_CITIES_ZOOM - zoom + 1) / 2);
    }

    @Override
    public boolean accept(Waypoint wp) {
        if (wp.placeType == 1) {
            // The size of a takeoff is not looked at.
            return takeoffs && zoom >= TAKEOFF_ZOOM;
        } else if (wp.placeType == 2) {
            return cities && wp.placeSize >= minCitySize();
        }
        // Places of any other type are never shown.
        return false;
    }
}
