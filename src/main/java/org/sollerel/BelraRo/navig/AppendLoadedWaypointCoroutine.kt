/*
 * Picks a waypoint and appends it to the adapter's list unless it is near the current last entry,
 * then notifies the inserted position.
 */
package org.sollerel.BelraRo.navig


internal suspend fun appendLoadedWaypoint(w: TaskToWaypointConfig) {
    val captured = pickWaypoint(w, null)
    if (captured != null) {
        val last = w.adapter.waypoints.lastOrNull()
        if (last == null || !last.isNear(captured)) {
            w.adapter.waypoints.add(captured)
            w.adapter.notifyItemInserted(w.adapter.waypoints.size - 1)

        }
    }
}
