package org.sollerel.BelraRo.ui;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import org.sollerel.BelraRo.navig.Waypoint;

public final class WaypointItem extends SpinnerEntry {
    public final Waypoint waypoint;

    public WaypointItem(Waypoint waypoint) {
        super();
        n9_2.i("waypoint", waypoint);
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
            if (!n9_2.c(this.waypoint, ((WaypointItem) obj).waypoint)) {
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
