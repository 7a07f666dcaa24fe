package org.sollerel.BelraRo.airspace.webservice

suspend fun ClearObstacleDatabaseCoroutine() {
	ObstacleManager.obstacleDir().deleteRecursively()
	AirwebDatabase.getInstance().obstacleDao().deleteAll()
	ObstacleManager.status.post(ObstaclesCleared())
}
