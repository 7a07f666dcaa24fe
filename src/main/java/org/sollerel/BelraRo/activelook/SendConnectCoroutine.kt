/*
 * Returns a coroutine body that offers ConnectCommand to sampleBuffer without suspending; the
 * ChannelResult reports failure if the channel is full or closed.
 */
package org.sollerel.BelraRo.activelook

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ChannelResult

internal fun GlassManager.sendConnectCoroutine(): suspend CoroutineScope.() -> ChannelResult<Unit> = {
    sampleBuffer.trySend(ConnectCommand)
}
