/*
 * Restarts GPS for the given activity: after a short wait, it stamps the activity's last UI update
 * time and then posts a TrackService.RestartGps event on the default EventBus.
 */
package org.sollerel.BelraRo.config

import android.os.SystemClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.sollerel.BelraRo.TrackService

class GpsRolloverRestarter(
    private val activity: GpsRolloverActivity
) {
    suspend fun restart() {
        // Waits 1100 ms before both the time stamp and the event.
        delay(1100)

        activity.lastUiUpdateTime = SystemClock.elapsedRealtime()

        EventBus.getDefault().post(TrackService.RestartGps())
    }

    /** Runs [restart] in the activity's scope (Java callers). */
    fun start() = activity.launch { restart() }
}
