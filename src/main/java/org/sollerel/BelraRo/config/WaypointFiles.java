/*
 * Plain holder for waypoint source choices: whether to include takeoffs and cities, which files to
 * use, and how to sort. The no-argument constructor gives both flags off, an empty list and NAME
 * order.
 */
package org.sollerel.BelraRo.config;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.util.DontObfuscate;

public class WaypointFiles implements DontObfuscate {

    public enum SortBy implements DontObfuscate {
        NAME, DISTANCE
    }

    public final boolean takeoffs;
    public final boolean cities;
    public final List<String> files;
    public final SortBy sortBy;

    public WaypointFiles(boolean takeoffs, boolean cities, ArrayList<String> files, SortBy sortBy) {
        this.takeoffs = takeoffs;
        this.cities = cities;
        this.files = files;
        this.sortBy = sortBy;
    }

    public WaypointFiles() {
        this(false, false, new ArrayList<String>(), SortBy.NAME);
    }
}
