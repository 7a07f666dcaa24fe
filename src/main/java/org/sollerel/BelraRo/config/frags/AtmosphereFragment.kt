/*
 * Shows the QNH settings: a choice between a network source and manual or auto-updated values,
 * plus the QNH currently in effect. updateQnhPreferences recomputes every visibility, title and
 * summary from AppConfig. It runs at creation and on each change reported while the fragment is
 * registered between onStart and onStop. A change to the network source or network type key also
 * starts a new QNH fetch through QnhManager.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences
import android.os.Bundle
import android.text.Html
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import java.time.Instant
import java.time.format.DateTimeFormatter
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.FloatPreference
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.ProLabel
import org.sollerel.BelraRo.info.QnhManager
import org.sollerel.BelraRo.info.qnhInit
import kotlinx.coroutines.launch

class AtmosphereFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var prefQnhNetworkSource: SwitchPreferenceCompat
    lateinit var prefQnhAutoUpdate: SwitchPreferenceCompat
    lateinit var prefQnhManual: FloatPreference
    lateinit var prefQnhNetworkType: ListPreference
    lateinit var prefQnhValue: Preference

    /**
     * Formats the network fetch time as day.month.year with 24-hour hours:minutes.
     */
    val timeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

    override fun onStart() {
        AppConfig.registerListener(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        AppConfig.unregisterListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_atmosphere, rootKey)

        prefQnhNetworkSource = findPreference(AppConfig.qnhNetworkSource.key)!!
        prefQnhManual = findPreference(AppConfig.qnhManual.key)!!
        prefQnhAutoUpdate = findPreference(AppConfig.qnhAutoUpdate.key)!!
        prefQnhNetworkType = findPreference(AppConfig.qnhNetworkType.key)!!
        prefQnhValue = findPreference("_sensorsQnhValue")!!

        updateQnhPreferences()
    }

    /**
     * Prints one decimal place in the default locale, followed by the unit string, e.g. 1013.0
     * gives "1013.0" plus the unit.
     */
    fun formatHpa(value: Float): String = String.format("%.1f %s", value, getString(R.string.unitHPa))

    fun updateQnhPreferences() {
        // With the network source on, auto-update and manual entry are hidden. With it off, manual
        // entry shows only while auto-update is also off.
        prefQnhAutoUpdate.isVisible = !AppConfig.qnhNetworkSource.value()

        prefQnhManual.isVisible =
            !AppConfig.qnhNetworkSource.value() && !AppConfig.qnhAutoUpdate.value()

        prefQnhNetworkSource.title =
            ProLabel.get(requireContext(), R.string.prefSensorsQnhNetworkSource, false)
        // The switch is hidden for non-pro users, but its stored value still drives every branch
        // below.
        prefQnhNetworkSource.isVisible = AppConfig.isPro()
        prefQnhNetworkSource.summary =
            if (AppConfig.qnhNetworkSource.value()) {
                val t = AppConfig.qnhNetworkTime.value()
                // A fetch time of 0 or less means no network value yet and gives the unavailable
                // text. Otherwise the epoch milliseconds are converted in AppConfig.zone and shown
                // after the value and the source name.
                if (t > 0) {
                    val ldt =
                        Instant.ofEpochMilli(t).atZone(AppConfig.zone).toLocalDateTime()
                    String.format(
                        "%s - %s (%s)",
                        formatHpa(AppConfig.qnhValue.value()),
                        AppConfig.qnhNetworkSourceName.value(),
                        ldt.format(timeFormatter)
                    )
                } else {
                    getString(R.string.prefSensorsQnhNetworkUnavailable)
                }
            } else {
                ""
            }

        prefQnhNetworkType.isVisible = AppConfig.qnhNetworkSource.value()
        // The title shows the network QNH when the network source is on and the manual value
        // otherwise, with the number in bold via Html.fromHtml.
        prefQnhValue.title =
            if (AppConfig.qnhNetworkSource.value()) {
                Html.fromHtml(
                    String.format(
                        "%s: <b>%s</b>",
                        getString(R.string.prefSensorsQnhValue),
                        formatHpa(AppConfig.qnhValue.value())
                    )
                )
            } else {
                Html.fromHtml(
                    String.format(
                        "%s: <b>%s</b>",
                        getString(R.string.prefSensorsQnhValue),
                        formatHpa(AppConfig.qnhManual.value())
                    )
                )
            }
        // Set even while the entry is hidden, so it is already correct when it reappears.
        prefQnhManual.summary = formatHpa(AppConfig.qnhManual.value())
        // The network type enum's name, together with the values and display-name array resources,
        // gives the summary text.
        prefQnhNetworkType.summary = AppConfig.lookupArrayEntry(
            AppConfig.qnhNetworkType.value().name,
            R.array.prefQnhNetTypesValues,
            R.array.prefQnhNetTypes
        )
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        updateQnhPreferences()
        // another QNH source: the fetched value no longer holds, fetch anew
        if (key == AppConfig.qnhNetworkSource.key || key == AppConfig.qnhNetworkType.key)
            // launch runs qnhInit as a coroutine in QnhManager's scope, so this callback returns
            // without waiting for the fetch.
            QnhManager.launch { qnhInit() }
    }
}
