/*
 * Loads the initial places from PlacesPaymentsDb, passing true as the flag.
 */
package org.sollerel.BelraRo.startup

import org.sollerel.BelraRo.util.PlacesPaymentsDb

internal suspend fun enableFlagCoroutine() {
    PlacesPaymentsDb.loadInitialPlaces(true)
}
