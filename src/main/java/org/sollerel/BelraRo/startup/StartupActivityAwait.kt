/*
 * Suspends until the activity's donateChannel delivers a value, and consumes it.
 */
package org.sollerel.BelraRo.startup

internal suspend fun startupActivityAwait(sa: StartupActivity) {
    sa.donateChannel.receive()
}
