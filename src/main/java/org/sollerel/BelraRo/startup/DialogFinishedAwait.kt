/*
 * Sends one Unit into the dialog channel and suspends until the channel accepts it.
 */
package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

suspend fun dialogFinishedAwait(dlgFinished: Channel<Unit>) {
    dlgFinished.send(Unit)
}
