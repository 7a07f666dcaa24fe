/*
 * Base of the waypoint spinner's entries, each either a WaypointItem or the single NoWaypointItem.
 * getWaypoint returns the wrapped waypoint or null, and throws for any other subclass.
 */
package org.sollerel.BelraRo.ui;

import kotlin.NoWhenBranchMatchedException;

import org.sollerel.BelraRo.navig.Waypoint;

public abstract class SpinnerEntry {
    public SpinnerEntry() {
    }

    public final Waypoint getWaypoint() {
        if (this instanceof WaypointItem) {
            return ((WaypointItem) this).waypoint;
        } else if (this instanceof NoWaypointItem) {
            return null;
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
