/*
 * Replaces entry 0 with a waypoint picked using the current location's coord, or null if there is
 * none. The list must not be empty.
 */
package org.sollerel.BelraRo.navig

import org.sollerel.BelraRo.TrackService

internal suspend fun loadFirstWaypoint(adapter: WaypointListAdapter) {
    pickWaypoint(adapter.activity, TrackService.sensors.currentLocation()?.coord)?.let {
        adapter.waypoints[0] = it
        adapter.notifyItemChanged(0)

    }
}
