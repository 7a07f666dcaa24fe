/*
 * Queues a RELOAD marker on sampleBuffer without suspending; the result shows whether it was
 * accepted.
 */
package org.sollerel.BelraRo.activelook

import kotlinx.coroutines.channels.ChannelResult

class ManagerStateCoroutine(val glassManager: GlassManager) {
    suspend operator fun invoke(): ChannelResult<Unit> {
        return glassManager.sampleBuffer.trySend(TypeMarkerAction.RELOAD)
    }
}
