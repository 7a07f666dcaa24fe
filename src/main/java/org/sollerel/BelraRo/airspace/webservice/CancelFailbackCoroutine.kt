package org.sollerel.BelraRo.airspace.webservice

import kotlinx.coroutines.cancelAndJoin

// Cancel the running job and forget it
suspend fun CancelFailbackCoroutine() {
	AirwebMessagingService.subscriptionJob?.cancelAndJoin()
	// Cleared only after the job has finished, so no finished job lingers.
	AirwebMessagingService.subscriptionJob = null
}
