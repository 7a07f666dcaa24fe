package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.Logger

class GpsSyncStateObserver(private val activity: GpsRolloverActivity) : (w9.t_2) -> Unit {
    override fun invoke(state: w9.t_2) {
        val msg = when (state) {
            is w9.i_2 -> "Initializing"
            is w9.h_2 -> "Initialized"
            is w9.r_2 -> "TSSyncRequest(${state.a.a().a})"
            is w9.s_2 -> "TSSyncSuccess(${state.a.a.a().a}, ${state.a.b.c()})"
            is w9.q_2 -> {
                Logger.log(3, "Tempo", "Error:", state.b)
                "TSSyncFailure(${state.a.a().a}, ${state.c})"
            }
            is w9.o_2 -> "SyncStart"
            is w9.p_2 -> "SyncSuccess"
            is w9.n_2 -> "SyncFail"
            is w9.f_2 -> "CacheRestored(${state.a.d()})"
            is w9.g_2 -> "CacheSaved(${state.a.d()})"
            is w9.l_2 -> "SchedulerSetupSkip"
            is w9.m_2 -> "SchedulerSetupStart"
            is w9.j_2 -> "SchedulerSetupComplete"
            is w9.k_2 -> "SchedulerSetupFailure(${state.a?.localizedMessage})"
        }
        Logger.logWarningTagged("GpsRolloverFix", msg)

        when (state) {
            is w9.h_2 -> activity.binding.statusText.setText(R.string.prefSensorsGpsRolloverFixWaitingForGpsSignal)
            else -> activity.binding.statusText.setText(R.string.prefSensorsGpsRolloverFixWaitingForInternetConnection)
        }
    }

}
