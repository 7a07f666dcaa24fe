/*
 * Handles a task type chosen in TaskToWaypointConfig. A race task opens the competition setup and
 * closes the current screen. Any other type loads TaskManager's waypoints into the adapter and
 * restores the stored selection.
 */
package org.sollerel.BelraRo.navig

import android.content.Intent

class TaskTypeSelectedHandler(private val config: TaskToWaypointConfig) :
    (TaskType) -> Unit {

    override operator fun invoke(ttype: TaskType) {
        if (ttype == TaskType.RaceTask) {

            config.startActivity(
                Intent(
                    config, TaskCompetitionConfig::class.java
                )
            )
            config.finish()
        } else {
            config.waypointAdapter.setWaypoints(TaskManager.toWaypoint.waypoints)
            val selIdx = TaskManager.toWaypoint.selectedIndex
            // An index such as -1, or one equal to the list size, returns before setting the
            // selection or calling notifyDataSetChanged.
            if (selIdx < 0 || selIdx >= config.waypointAdapter.waypoints.size) return
            config.waypointAdapter.selectedIndex = selIdx
            config.waypointAdapter.notifyDataSetChanged()
        }
    }

}
