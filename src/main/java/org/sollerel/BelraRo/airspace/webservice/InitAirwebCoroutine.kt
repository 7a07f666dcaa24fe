package org.sollerel.BelraRo.airspace.webservice

import android.content.Context

/**
 * Suspends the caller until runFailback returns.
 */
suspend fun InitAirwebCoroutine(context: Context) {
	// Run the failback download loop
	AirwebMessagingService.Companion.runFailback()
}
