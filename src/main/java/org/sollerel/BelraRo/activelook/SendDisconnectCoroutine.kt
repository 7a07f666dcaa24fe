/*
 * Returns a coroutine body that offers DisconnectCommand to sampleBuffer without suspending; a
 * full or closed channel shows up as a failed ChannelResult.
 */
package org.sollerel.BelraRo.activelook

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ChannelResult

internal fun GlassManager.sendDisconnectCoroutine(): suspend CoroutineScope.() -> ChannelResult<Unit> = {
    sampleBuffer.trySend(DisconnectCommand)
}
