/*
 * Runs while auto-fetch is on. It polls every 5 s until a location exists, and fetches once an
 * hour has passed since the last fetch, then waits 2 minutes. Otherwise it sleeps until the next
 * due time. On exit, including cancellation, it clears QnhManager.updaterJob.
 */
package org.sollerel.BelraRo.info

import java.time.Instant
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger

suspend fun qnhUpdater() {
    try {
        while (AppConfig.qnhAutoFetch.get()) {
            var now = Instant.now()
            val lastFetched = Instant.ofEpochMilli(AppConfig.qnhFetchedTime.get())
            val nextInstant = lastFetched.plusMillis(QnhManager.FETCH_INTERVAL_MS)

            if ((TrackService.sensors.currentLocation() ?: TrackService.sensors.lastFix) == null) {
                delay(QnhManager.LOCATION_POLL_INTERVAL_MS)
                continue
            }

            if (now.isAfter(nextInstant)) {
                QnhManager.fetchQnh()
                delay(QnhManager.RETRY_INTERVAL_MS)
                continue
            }

            // Adds 0 to 120 ms of jitter; for example, if the fetch is due in 60000 ms, the wait
            // is 60000 to 60120 ms.
            val rand = (Math.random() * 120).roundToInt()
            val wait = rand + nextInstant.toEpochMilli() - now.toEpochMilli()
            Logger.logInfoTagged("qnh-fetcher", "QNH waiting ${wait / 1000}")
            delay(wait)
        }
    } finally {
        Logger.logDebugTagged("qnh-fetcher", "QNH thread finished")
        QnhManager.updaterJob = null
    }
}
