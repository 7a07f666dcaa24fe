/*
 * Suspends until one Unit arrives on the changelog channel, and consumes it.
 */
package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

suspend fun changelogFinishedAwait(changelogFinished: Channel<Unit>) {
    changelogFinished.receive()
}
