/*
 * Stops and awaits any running updater, clears the fetched time and station, then restarts the
 * updater.
 */
package org.sollerel.BelraRo.info

import org.sollerel.BelraRo.config.AppConfig

suspend fun qnhInit() {
    QnhManager.updaterJob?.let {
        it.cancel()
        it.join()
    }
    AppConfig.qnhFetchedTime.set(0L)
    AppConfig.qnhStationName.set("")
    QnhManager.startUpdater()
}
