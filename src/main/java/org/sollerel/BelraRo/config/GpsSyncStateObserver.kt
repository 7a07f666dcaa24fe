/*
 * Receives Tempo time-sync events for GpsRolloverActivity. Each event is logged as a short text
 * under the GpsRolloverFix tag, and the activity's status line is then set from the event type.
 */
package org.sollerel.BelraRo.config

import io.tempo.TempoEvent
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.Logger

class GpsSyncStateObserver(private val activity: GpsRolloverActivity) : (TempoEvent) -> Unit {
    override fun invoke(state: TempoEvent) {
        val msg = when (state) {
            is TempoEvent.Initializing -> "Initializing"
            is TempoEvent.Initialized -> "Initialized"
            is TempoEvent.TSSyncRequest -> "TSSyncRequest(${state.timeSource.id})"
            is TempoEvent.TSSyncSuccess -> "TSSyncSuccess(${state.timeSource.id}, ${state.time})"
            is TempoEvent.TSSyncFailure -> {
                // Failures also log the error object under the Tempo tag at level 3, before the
                // summary text is built.
                Logger.log(3, "Tempo", "Error:", state.error)
                "TSSyncFailure(${state.timeSource.id}, ${state.errorMsg})"
            }
            is TempoEvent.SyncStart -> "SyncStart"
            is TempoEvent.SyncSuccess -> "SyncSuccess"
            is TempoEvent.SyncFail -> "SyncFail"
            else -> state.toString()
        }
        Logger.logWarningTagged("GpsRolloverFix", msg)
        // Only Initialized shows waiting-for-GPS-signal. Every other event, including the sync
        // successes, shows waiting-for-internet.
        when (state) {
            is TempoEvent.Initialized -> activity.binding.statusText.setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
            else -> activity.binding.statusText.setText(R.string.prefSensorsGpsRolloverFixWaitingForInternetConnection)
        }
    }
}
