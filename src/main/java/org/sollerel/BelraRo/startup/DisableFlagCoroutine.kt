/*
 * Loads the initial places from PlacesPaymentsDb, passing false as the flag.
 */
package org.sollerel.BelraRo.startup

import org.sollerel.BelraRo.util.PlacesPaymentsDb

internal suspend fun disableFlagCoroutine() {
    PlacesPaymentsDb.loadInitialPlaces(false)
}
