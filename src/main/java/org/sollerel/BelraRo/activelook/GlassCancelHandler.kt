/*
 * Handles a cancelled glasses connection by logging it, disconnecting the manager and then
 * cancelling the pending connection. The Throwable argument is ignored, and exceptions from either
 * step are logged rather than rethrown.
 */
package org.sollerel.BelraRo.activelook

import com.activelook.activelooksdk.DiscoveredGlasses

import org.sollerel.BelraRo.util.Logger

class GlassCancelHandler(
    private val manager: GlassManager,
    private val glasses: DiscoveredGlasses
) : Function1<Throwable?, Unit> {
    override fun invoke(error: Throwable?) {
        Logger.logErrorTagged("glassManager", "Cancelling glass connection")
        try {
            this.manager.disconnect()
            this.glasses.cancelConnection()
        } catch (e: Exception) {
            Logger.logErrorWithException("glassManager", e)
        }
    }
}
