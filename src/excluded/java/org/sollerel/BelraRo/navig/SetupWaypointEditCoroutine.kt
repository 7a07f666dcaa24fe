/*
 * Calls WaypointEditActivity.saveWaypoint with this activity as its argument.
 */
package org.sollerel.BelraRo.navig

internal suspend fun org.sollerel.BelraRo.navig.WaypointEditActivity.setupWaypointEdit() {
    org.sollerel.BelraRo.navig.WaypointEditActivity.saveWaypoint(this)
}
