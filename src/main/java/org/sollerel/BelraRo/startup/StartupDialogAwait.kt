package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

private suspend fun startupDialogAwait(dlgFinished: Channel<Unit>) {
    dlgFinished.send(Unit)
}
