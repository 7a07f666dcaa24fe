/*
 * Single shared spinner entry standing for "no waypoint"; its getWaypoint returns null.
 */
package org.sollerel.BelraRo.ui;

public final class NoWaypointItem extends SpinnerEntry {
    public static final NoWaypointItem INSTANCE = new NoWaypointItem();
}
