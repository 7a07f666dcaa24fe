/*
 * Shows the acoustic vario settings and keeps them current. onCreatePreferences inflates the
 * layout, binds the lateinit fields to preferences keyed by AppConfig, and calls updateSummaries.
 * updateSummaries rewrites the volume, threshold and averaging summaries and hides most entries
 * when the sensor collection has no barometer. Between onStart and onStop the fragment is
 * registered with AppConfig as a listener. Every change it reports reruns updateSummaries,
 * whatever the key.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.FloatPreference
import org.sollerel.BelraRo.config.VolumePreference
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.frags.Formats

class AcousticVarioFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var prefAcousticVarioEnabled: SwitchPreferenceCompat
    lateinit var prefAcousticVarioVolume: VolumePreference
    lateinit var prefAcousticVarioWeakVolume: VolumePreference
    lateinit var prefAcousticVarioBeep: FloatPreference
    lateinit var prefAcousticVarioBuee: FloatPreference
    lateinit var prefAcousticVarioAveraging: FloatPreference
    lateinit var prefAcousticVarioLongAveraging: FloatPreference
    lateinit var prefAcousticVarioMuteWhenLanded: SwitchPreferenceCompat
    lateinit var prefAcousticVarioAvgLift: SwitchPreferenceCompat
    lateinit var prefWarnNoData: SwitchPreferenceCompat

    override fun onStart() {
        AppConfig.registerListener(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        AppConfig.unregisterListener(this)
        // Refreshes once more after unregistering, so the summaries match the values stored when
        // the screen stopped listening.
        updateSummaries()
    }

    /**
     * The fields must all be bound here before updateSummaries runs, since it reads every one of
     * them.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_acoustic_vario, rootKey)

        prefAcousticVarioEnabled = findPreference(AppConfig.acousticEnabled.key)!!
        prefAcousticVarioVolume = findPreference(AppConfig.acousticVolume.key)!!
        prefAcousticVarioWeakVolume = findPreference(AppConfig.acousticWeakVolume.key)!!
        prefAcousticVarioBeep = findPreference(AppConfig.acousticBeep.key)!!
        prefAcousticVarioBuee = findPreference(AppConfig.acousticBuzz.key)!!
        prefAcousticVarioMuteWhenLanded = findPreference(AppConfig.acousticMuteWhenLanded.key)!!
        prefAcousticVarioAveraging = findPreference(AppConfig.acousticAveraging.key)!!
        prefAcousticVarioLongAveraging = findPreference(AppConfig.acousticLongAveraging.key)!!
        prefAcousticVarioAvgLift = findPreference(AppConfig.acousticAvgLift.key)!!

        // only checked to be present in the screen
        findPreference<Preference>(AppConfig.acousticAvgLiftOff.key)!!

        prefWarnNoData = findPreference(AppConfig.warnNoData.key)!!

        updateSummaries()
    }

    /**
     * Recomputes every summary and visibility from AppConfig on each call. It keeps no state of
     * its own, so repeated calls are harmless.
     */
    fun updateSummaries() {
        prefAcousticVarioVolume.apply {
            val oldVolume = AppConfig.acousticVolume.value()
            // A volume of 0 shows the muted text. Any other value prints as a percentage, e.g. 75
            // becomes "75%".
            summary = if (oldVolume == 0) {
                getString(R.string.prefSensorsAcousticVarioVolumeMuted)
            } else {
                String.format("%d%%", oldVolume)
            }
        }

        prefAcousticVarioWeakVolume.apply {
            val oldVolume = AppConfig.acousticWeakVolume.value()
            summary = if (oldVolume == 0) {
                getString(R.string.prefSensorsAcousticVarioVolumeMuted)
            } else {
                String.format("%d%%", oldVolume)
            }
        }

        val fmt = Formats.varioFormatter
        prefAcousticVarioBeep.summary = fmt.formatValue(AppConfig.acousticBeep.value().toDouble(), addUpDownArrow = false)
        // The buzz setting is shown with its sign flipped, so a stored 1.5 is formatted as -1.5.
        prefAcousticVarioBuee.summary = fmt.formatValue(-AppConfig.acousticBuzz.value().toDouble(), addUpDownArrow = false)

        // Averaging values are multiplied by 1000 and truncated to a Long before formatting. For
        // example, 1.5 becomes 1500, and any fraction below one thousandth is dropped.
        prefAcousticVarioAveraging.summary = Formats.formatDuration(AppConfig.acousticAveraging.value().times(1000).toLong())
        prefAcousticVarioLongAveraging.summary = Formats.formatDuration(AppConfig.acousticLongAveraging.value().times(1000).toLong())

        val hasBaro = AppConfig.sensorCollection.value().hasBaro()
        val isEnabled = AppConfig.acousticEnabled.value()
        val isAvgLift = AppConfig.acousticAvgLiftOff.value()

        // Without a barometer, the enable switch stays visible only while it is on, so it can
        // still be turned off. Every other entry needs a barometer.
        prefAcousticVarioEnabled.isVisible = hasBaro || isEnabled
        prefAcousticVarioVolume.isVisible = hasBaro
        prefAcousticVarioBeep.isVisible = hasBaro
        prefAcousticVarioBuee.isVisible = hasBaro
        prefAcousticVarioAveraging.isVisible = hasBaro
        prefAcousticVarioLongAveraging.isVisible = hasBaro
        prefAcousticVarioMuteWhenLanded.isVisible = hasBaro
        prefWarnNoData.isVisible = hasBaro
        // isAvgLift holds acousticAvgLiftOff, so the averaged-lift switch is hidden whenever that
        // setting is true, even with a barometer.
        prefAcousticVarioAvgLift.isVisible = hasBaro && !isAvgLift
        prefAcousticVarioWeakVolume.isVisible = hasBaro
    }

    /**
     * Both arguments are ignored, and any key triggers a full refresh.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        updateSummaries()
    }
}
