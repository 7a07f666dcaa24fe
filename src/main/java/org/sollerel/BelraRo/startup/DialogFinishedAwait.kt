package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

private suspend fun dialogFinishedAwait(dlgFinished: Channel<Unit>) {
    dlgFinished.send(Unit)
}
