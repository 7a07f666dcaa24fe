package org.sollerel.BelraRo.startup

private suspend fun startupActivityAwait(sa: StartupActivity) {
    sa.donateChannel.receive()
}
