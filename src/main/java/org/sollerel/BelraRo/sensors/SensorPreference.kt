package org.sollerel.BelraRo.sensors

import android.content.Context
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.frags.SensorsFragment

/**
 * The row of one configured sensor in the sensors settings screen: title, state summary, a mark
 * coloured by the link state (connectedView) and the list of what the sensor gives (sensorFiltersView).
 */
class SensorPreference(context: Context, val config: SensorConfig, val fragment: SensorsFragment) : Preference(context) {
    /** The configured sensor of this row. */
    val sensor: SensorConfig get() = config

    var connectedView: TextView? = null
    var sensorFiltersView: TextView? = null

    init {
        // Not persisted, so the row has no key of its own in the shared preferences.
        isPersistent = false
        layoutResource = R.layout.sensor_preference
        // The summary is built once, from the filters this config had when the row was made.
        summary = config.filters.joinToString(", ") { it.name }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Preference rows are recycled, so the views found here may differ from those of the last
        // bind.
        val connected = holder.findViewById(R.id.sensor_connected) as TextView?
        val filterList = holder.findViewById(R.id.sensor_filter_list) as TextView?
        // a row bound to another view keeps what SensorsFragment wrote into the previous one
        connectedView?.let { old -> if (old !== connected) connected?.setTextColor(old.currentTextColor) }
        sensorFiltersView?.let { old -> if (old !== filterList) filterList?.text = old.text }
        // The views are kept so SensorsFragment can write the state into the row currently shown.
        connectedView = connected
        sensorFiltersView = filterList
    }
}
