package org.sollerel.BelraRo.airspace.webservice

// Carries out the refresh requests posted to AirwebUpdates, one after the other
object AirwebUpdater {
    suspend fun update() {
        // The shared flow never completes, so this never returns. Commands are carried out one at
        // a time until the coroutine is cancelled.
        AirwebUpdates.updates.collect { command ->
            if (command is MessageRefreshCommand) {
                ProcessUpdateCoroutine(command.message)
            } else {
                AirspaceDownloader.refreshAirspaces(false)
            }
        }
    }
}
