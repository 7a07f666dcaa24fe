/*
 * Sends one Unit on the channel to mark the changelog dialog as finished.
 */
package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

suspend fun changelogDialogAwait(changelogFinished: Channel<Unit>) {
    changelogFinished.send(Unit)
}
