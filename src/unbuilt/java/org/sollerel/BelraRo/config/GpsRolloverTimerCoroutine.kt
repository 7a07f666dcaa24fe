package org.sollerel.BelraRo.config

import android.os.SystemClock
import android.widget.TextView
import kotlinx.coroutines.delay
import org.sollerel.BelraRo.R

internal suspend fun GpsRolloverActivity.runGpsRolloverTimer() {
    while (true) {
        if (SystemClock.elapsedRealtime() - lastUiUpdateTime > 1500L) {
            w9.d_2.b()?.let {
                binding.statusText.setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
            }
            (binding.infoText as TextView).setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
            (binding.detailText as TextView).setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
        }
        delay(1500L)
    }
}
