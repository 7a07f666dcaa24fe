/*
 * Spinner entry wrapping one waypoint. Equality and hashCode delegate to the waypoint, so two
 * entries are equal exactly when their waypoints are.
 */
package org.sollerel.BelraRo.ui;

import kotlin.jvm.internal.Intrinsics;

import org.sollerel.BelraRo.navig.Waypoint;

public final class WaypointItem extends SpinnerEntry {
    public final Waypoint waypoint;

    public WaypointItem(Waypoint waypoint) {
        super();
        // A null waypoint throws here, so getWaypoint on this entry never returns null.
        Intrinsics.checkNotNullParameter(waypoint, "waypoint");
        this.waypoint = waypoint;
    }

    @Override
    public int hashCode() {
        return this.waypoint.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof WaypointItem)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.waypoint, ((WaypointItem) obj).waypoint)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "WpWaypoint(waypoint=" + this.waypoint + ")";
    }
}
