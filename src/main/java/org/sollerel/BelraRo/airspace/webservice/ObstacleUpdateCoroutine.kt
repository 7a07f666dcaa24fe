/*
 * Runs one obstacle update after cancelling and awaiting the previous job. It resets the shared
 * progress state first, and keeps any fetch exception in lastError instead of rethrowing it.
 */
package org.sollerel.BelraRo.airspace.webservice

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import org.sollerel.BelraRo.util.Logger

suspend fun ObstacleUpdateCoroutine(oldThread: Job?) {
    // Stop a previous update before starting a new one
    oldThread?.cancelAndJoin()
    ObstacleService.isUpdating = true
    ObstacleService.totalFiles = 0
    ObstacleService.completedFiles = 0
    ObstacleService.lastError = null
    ObstacleService.eventBus.post(DownloadProgressEvent())
    try {
        ObstacleService.fetchObstacleList()
    } catch (e: Exception) {
        Logger.log(3, "obstacleService", "Got exception: $e", e)
        ObstacleService.lastError = e.toString()
    } finally {
        // This runs on success and failure alike, so isUpdating always drops back and a final
        // progress event is posted.
        ObstacleService.isUpdating = false
        ObstacleService.eventBus.post(DownloadProgressEvent())
    }
}
