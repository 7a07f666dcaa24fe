/*
 * Orders Waypoints in one of two ways, chosen by kind. Kind 0 sorts by haversine distance from a
 * LonLat key, nearest first. Any other kind sorts by name using a Collator key. A key of the wrong
 * type throws ClassCastException when compare runs.
 */
package org.sollerel.BelraRo.navig;

import java.text.Collator;
import java.util.Comparator;

import geodesy.Geodesy;
import geodesy.LonLat;

public final class TurnpointComparator implements Comparator {
    public final int kind;
    public final Object key;

    public TurnpointComparator(int kind, Object key) {
        this.kind = kind;
        this.key = key;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0: {
                LonLat prs = (LonLat)key;
                Waypoint w1 = (Waypoint) o1;
                Waypoint w2 = (Waypoint) o2;
                double d1 = Geodesy.haversineDistanceBetween(prs, w1.coord);
                double d2 = Geodesy.haversineDistanceBetween(prs, w2.coord);
                return Double.compare(d1, d2);
            }

            default: {
                Collator coll = (Collator)key;
                Waypoint w1 = (Waypoint) o1;
                Waypoint w2 = (Waypoint) o2;
                return coll.compare(w1.name, w2.name);
            }
        }
    }
}
