/*
 * Calls WaypointEditActivity.confirmLeave with this activity and a FinishActivityAction bound to
 * it.
 */
package org.sollerel.BelraRo.navig

internal suspend fun org.sollerel.BelraRo.navig.WaypointEditActivity.finishWaypointEdit() {
    org.sollerel.BelraRo.navig.WaypointEditActivity.confirmLeave(this, org.sollerel.BelraRo.navig.FinishActivityAction(this))
}
