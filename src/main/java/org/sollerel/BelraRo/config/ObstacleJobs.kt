@file:JvmName("ObstacleJobs")

package org.sollerel.BelraRo.config

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.airspace.webservice.ClearObstacleDatabaseCoroutine
import org.sollerel.BelraRo.airspace.webservice.ObstacleService
import org.sollerel.BelraRo.airspace.webservice.ObstacleUpdateCoroutine

/** Starts an update of the obstacle files (the obstacles tab's refresh), unless one runs. */
fun startObstacleUpdate() {
    // Returns without starting a job while ObstacleService reports an update.
    if (ObstacleService.isUpdating) return
    val previous = ObstacleService.updateJob
    // The job is kept so deleteObstacles can cancel it.
    ObstacleService.updateJob = ObstacleService.launch(Dispatchers.IO) { ObstacleUpdateCoroutine(previous) }
}

/** Stops a running update and deletes all obstacle data (the obstacles tab's delete). */
fun deleteObstacles() {
    // Cancelled and cleared first, so the next startObstacleUpdate passes no job as previous.
    ObstacleService.updateJob?.cancel()
    ObstacleService.updateJob = null
    ObstacleService.launch(Dispatchers.IO) { ClearObstacleDatabaseCoroutine() }
}
