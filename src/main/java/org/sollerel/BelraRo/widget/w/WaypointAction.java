/*
 * Two constants for stepping to the next or previous waypoint.
 */
package org.sollerel.BelraRo.widget.w;

public enum WaypointAction {
    ACTION_NEXT_WAYPOINT,
    ACTION_PREV_WAYPOINT,
}
