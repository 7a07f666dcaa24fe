/*
 * Forwards the granted flag unchanged to resultChannel, suspending until the channel accepts it.
 */
package org.sollerel.BelraRo.startup

suspend fun StartupActivity.sendPermissionResult(granted: Boolean) {
    resultChannel.send(granted)
}
