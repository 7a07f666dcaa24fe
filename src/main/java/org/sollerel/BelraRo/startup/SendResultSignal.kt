/*
 * Sends a fixed true on resultChannel, suspending until the channel accepts it.
 */
package org.sollerel.BelraRo.startup

suspend fun StartupActivity.sendResultSignal() {
    resultChannel.send(true)
}
