/*
 * Posts a Unit signal on donateChannel, suspending until the channel accepts it.
 */
package org.sollerel.BelraRo.startup

suspend fun StartupActivity.sendDonateSignalFirst() {
    donateChannel.send(Unit)
}
