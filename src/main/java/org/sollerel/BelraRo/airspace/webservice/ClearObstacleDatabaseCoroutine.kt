/*
 * Deletes obstacle files and database rows, then posts ObstaclesCleared.
 */
package org.sollerel.BelraRo.airspace.webservice

suspend fun ClearObstacleDatabaseCoroutine() {
	ObstacleService.obstacleDir().deleteRecursively()
	AirwebDatabase.instance().obstacleDao().deleteAll()
	ObstacleService.eventBus.post(ObstaclesCleared())
}
