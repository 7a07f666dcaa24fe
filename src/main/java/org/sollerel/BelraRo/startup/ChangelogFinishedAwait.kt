package org.sollerel.BelraRo.startup

import kotlinx.coroutines.channels.Channel

private suspend fun changelogFinishedAwait(changelogFinished: Channel<Unit>) {
    changelogFinished.receive()
}
