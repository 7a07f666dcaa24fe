/*
 * Sends one Unit on dlgFinished so that a waiting receiver can resume.
 */
package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

suspend fun startupDialogAwait(dlgFinished: Channel<Unit>) {
    dlgFinished.send(Unit)
}
