/*
 * Settings screen for measurement units. onCreatePreferences finds the eight unit ListPreferences,
 * fills each with its allowed unit groups through setChoices and sets summaries. The fragment
 * listens for shared-preference changes only while resumed. Each change rewrites all summaries
 * from AppConfig and then calls UnitFormats.reload. A group is one unit or a pair of units, and
 * its entry value is a comma-joined string of unit names.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences

import androidx.preference.ListPreference

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

import org.sollerel.BelraRo.util.Unit as MeasureUnit
import org.sollerel.BelraRo.config.frags.Formats as UnitFormats

class UnitsFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These are bound in onCreatePreferences. updateSummaries reads them, so it must not run
     * before that.
     */
    lateinit var distance: ListPreference
    lateinit var competitionDistance: ListPreference
    lateinit var relativeDistance: ListPreference
    lateinit var altitude: ListPreference
    lateinit var airspaceAltitude: ListPreference
    lateinit var speed: ListPreference
    lateinit var windSpeed: ListPreference
    lateinit var verticalSpeed: ListPreference

    override fun onResume() {
        AppConfig.prefs.registerListener(this)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        AppConfig.prefs.unregisterListener(this)
    }

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_units, rootKey)

        distance = findPreference(AppConfig.prefDistanceUnits.key)!!
        competitionDistance = findPreference(AppConfig.prefCompetitionDistanceUnits.key)!!
        relativeDistance = findPreference(AppConfig.prefRelativeDistanceUnits.key)!!
        altitude = findPreference(AppConfig.prefAltitudeUnits.key)!!
        airspaceAltitude = findPreference(AppConfig.prefAirspaceAltitudeUnits.key)!!
        speed = findPreference(AppConfig.prefSpeedUnits.key)!!
        windSpeed = findPreference(AppConfig.prefWindSpeedUnits.key)!!
        verticalSpeed = findPreference(AppConfig.prefVerticalSpeedUnits.key)!!

        // Group order sets entry order. A pair such as METERS with KILOMETERS becomes a single
        // entry listing both labels.
        setChoices(
            distance,
            arrayOf(
                arrayOf(Units.METERS, Units.KILOMETERS),
                arrayOf(Units.MILES),
                arrayOf(Units.YARDS, Units.MILES),
                arrayOf(Units.NAUTICAL_MILES)
            )
        )
        setChoices(
            competitionDistance,
            arrayOf(
                arrayOf(Units.METERS, Units.KILOMETERS),
                arrayOf(Units.MILES),
                arrayOf(Units.NAUTICAL_MILES)
            )
        )
        setChoices(
            relativeDistance,
            arrayOf(
                arrayOf(Units.KILOMETERS),
                arrayOf(Units.NAUTICAL_MILES),
                arrayOf(Units.MILES)
            )
        )
        setChoices(altitude, arrayOf(arrayOf(Units.METERS), arrayOf(Units.FEET)))
        setChoices(airspaceAltitude, arrayOf(arrayOf(Units.METERS), arrayOf(Units.FEET)))
        setChoices(
            speed,
            arrayOf(
                arrayOf(Units.KMH),
                arrayOf(Units.MPS),
                arrayOf(Units.MPH),
                arrayOf(Units.KNOTS)
            )
        )
        setChoices(
            windSpeed,
            arrayOf(
                arrayOf(Units.KMH),
                arrayOf(Units.MPS),
                arrayOf(Units.MPH),
                arrayOf(Units.KNOTS)
            )
        )
        setChoices(verticalSpeed, arrayOf(arrayOf(Units.MPS), arrayOf(Units.FPM), arrayOf(Units.FPS)))

        // Summaries are filled once here, since no change callback fires on first display.
        updateSummaries()
    }

    /**
     * Summaries are refreshed before UnitFormats.reload. Both run for any changed key, not only
     * unit keys.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        updateSummaries()
        UnitFormats.reload()
    }

    /**
     * Summaries come from the AppConfig values, not from the ListPreference entries, so they show
     * what AppConfig returns for each setting.
     */
    fun updateSummaries() {
        setSummaryUnits(distance, AppConfig.prefDistanceUnits.value)
        setSummaryUnits(competitionDistance, AppConfig.prefCompetitionDistanceUnits.value)
        setSummaryUnits(relativeDistance, AppConfig.prefRelativeDistanceUnits.value)
        setSummaryUnits(altitude, AppConfig.prefAltitudeUnits.value)
        setSummaryUnits(airspaceAltitude, AppConfig.prefAirspaceAltitudeUnits.value)
        setSummaryUnits(speed, AppConfig.prefSpeedUnits.value)
        setSummaryUnits(windSpeed, AppConfig.prefWindSpeedUnits.value)
        setSummaryUnits(verticalSpeed, AppConfig.prefVerticalSpeedUnits.value)
    }

    companion object {
        /**
         * This shows one label, or the first two labels joined by a comma and a space. An empty
         * array throws, and units beyond the second are never shown.
         */
        fun setSummaryUnits(pref: ListPreference, units: Array<MeasureUnit>) {
            pref.setSummary(
                if (units.size == 1)
                    units[0].label
                else
                    "${units[0].label}, ${units[1].label}"
            )
        }

        /**
         * This builds parallel entries and entryValues arrays with one slot per group. A single
         * unit gives its label and name. A pair gives labels joined by ", " and names joined by
         * "," without a space. For example, groups [[A], [B, C]] give entries [label A, "label B,
         * label C"] and values [name A, "name B,name C"]. Only the first two units of a group are
         * used, and an empty group throws.
         */
        fun setChoices(pref: ListPreference, units: Array<Array<MeasureUnit>>) {
            val choices = arrayOfNulls<String>(units.size)
            val values = arrayOfNulls<String>(units.size)
            for (i in units.indices) {
                if (units[i].size == 1) {
                    choices[i] = units[i][0].label
                    values[i] = units[i][0].name
                } else {
                    choices[i] = "${units[i][0].label}, ${units[i][1].label}"
                    values[i] = "${units[i][0].name},${units[i][1].name}"
                }
            }
            pref.entries = choices
            pref.entryValues = values
        }
    }
}
