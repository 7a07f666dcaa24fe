package org.sollerel.BelraRo.sensors

import android.content.Context
import androidx.preference.Preference
import org.sollerel.BelraRo.config.frags.SensorsFragment

/** The row of one configured sensor in the sensors settings screen. */
class SensorPreference(context: Context, val config: SensorConfig, val fragment: SensorsFragment) : Preference(context) {
    init {
        isPersistent = false
        summary = config.filters.joinToString(", ") { it.name }
    }
}
