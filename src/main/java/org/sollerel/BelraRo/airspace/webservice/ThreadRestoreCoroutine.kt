package org.sollerel.BelraRo.airspace.webservice

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

// Cancels the previous job and waits for it before running the update
private suspend fun ThreadRestoreCoroutine(oldThread: Job?) {
	oldThread?.cancelAndJoin()
	// Starts only once the old job has completed, so the two never run together.
	AirwebUpdater.update()
}
