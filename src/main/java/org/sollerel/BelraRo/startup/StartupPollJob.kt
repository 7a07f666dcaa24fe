package org.sollerel.BelraRo.startup

/**
 * Sends one Unit on batteryChannel, suspending until the channel accepts it.
 */
internal suspend fun StartupActivity.startupPoll() { batteryChannel.send(Unit) }
