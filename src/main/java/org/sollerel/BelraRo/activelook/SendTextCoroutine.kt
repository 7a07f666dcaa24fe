/*
 * Returns a coroutine body that wraps the text in a ShowTextCommand and offers it to sampleBuffer
 * with trySend, never suspending.
 */
package org.sollerel.BelraRo.activelook

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ChannelResult

internal fun GlassManager.sendTextCoroutine(text: String): suspend CoroutineScope.() -> ChannelResult<Unit> = {
    sampleBuffer.trySend(ShowTextCommand(text))
}
