/*
 * Emits RefreshSignal.primary on the shared AirwebUpdates.updates flow.
 */
package org.sollerel.BelraRo.airspace.webservice

suspend fun ObstacleStateEmitter() {
    AirwebUpdates.updates.emit(RefreshSignal.primary)
}
