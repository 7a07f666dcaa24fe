/*
 * Pushes a Unit onto donateChannel, suspending while the channel cannot take it.
 */
package org.sollerel.BelraRo.startup

suspend fun StartupActivity.sendDonateSignalThird() {
    donateChannel.send(Unit)
}
