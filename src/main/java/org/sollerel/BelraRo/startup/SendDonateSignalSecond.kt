/*
 * Sends Unit through donateChannel, so a receiver waiting there can resume.
 */
package org.sollerel.BelraRo.startup

suspend fun StartupActivity.sendDonateSignalSecond() {
    donateChannel.send(Unit)
}
