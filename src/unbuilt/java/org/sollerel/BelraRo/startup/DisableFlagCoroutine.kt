package org.sollerel.BelraRo.startup

import org.sollerel.BelraRo.util.PlacesPaymentsDb

private suspend fun disableFlagCoroutine() {
    PlacesPaymentsDb.initPlaces(false)
}
