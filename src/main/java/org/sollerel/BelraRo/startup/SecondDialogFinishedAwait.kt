/*
 * Signals dlgFinished with one Unit and suspends until the channel accepts it.
 */
package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

suspend fun secondDialogFinishedAwait(dlgFinished: Channel<Unit>) {
    dlgFinished.send(Unit)
}
