package org.sollerel.BelraRo.startup

/**
 * Suspends until a value arrives on resultChannel, then discards that value.
 */
internal suspend fun StartupActivity.startupSettle() { resultChannel.receive() }
