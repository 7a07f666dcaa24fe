package org.sollerel.BelraRo.airspace.webservice

import kotlinx.coroutines.flow.MutableSharedFlow

// The refresh requests of the airweb files: RefreshSignal (refresh the selected files) or
// MessageRefreshCommand (an update message of the web service); AirwebUpdater carries them out
object AirwebUpdates {
    /**
     * Replay is 0, so commands emitted while no collector is subscribed are lost. Up to 16 more
     * can wait while one runs.
     */
    val updates = MutableSharedFlow<RefreshCommand>(extraBufferCapacity = 16)
}
