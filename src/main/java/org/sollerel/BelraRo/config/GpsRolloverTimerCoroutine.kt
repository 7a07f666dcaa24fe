/*
 * Runs an endless loop for GpsRolloverActivity. Every 1500 ms, if the UI has not been updated for
 * more than 1500 ms, it shows the waiting-for-GPS-signal text. startGpsRolloverTimer launches the
 * loop as a Job.
 */
package org.sollerel.BelraRo.config

import android.os.SystemClock
import android.widget.TextView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R

internal suspend fun GpsRolloverActivity.runGpsRolloverTimer() {
    // The loop ends only when the coroutine is cancelled, which delay checks.
    while (true) {
        if (SystemClock.elapsedRealtime() - lastUiUpdateTime > 1500L) {
            // The status text changes only when Tempo.now() is non-null.
            io.tempo.Tempo.now()?.let {
                binding.statusText.setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
            }
            (binding.infoText as TextView).setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
            (binding.detailText as TextView).setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
        }
        delay(1500L)
    }
}

/** Starts the timer that shows "waiting for GPS" while no fix comes (Java callers). */
fun GpsRolloverActivity.startGpsRolloverTimer(): kotlinx.coroutines.Job = launch { runGpsRolloverTimer() }
