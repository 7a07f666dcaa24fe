/*
 * Shows the contest settings: the triangle closing limit and three per-kilometre point
 * coefficients. updateSummaries rewrites their summaries at creation and on every AppConfig change
 * reported between onStart and onStop.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.Preference
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.frags.Formats

class ContestFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    lateinit var prefContestTriangleClosing: Preference
    lateinit var prefContestCoefVP5: Preference
    lateinit var prefContestCoefPT: Preference
    lateinit var prefContestCoefFT: Preference

    override fun onStart() {
        AppConfig.registerListener(this)
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        AppConfig.unregisterListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_contest, rootKey)

        prefContestTriangleClosing = findPreference(AppConfig.triangleClosing.key)!!
        prefContestCoefVP5 = findPreference(AppConfig.coefVp5.key)!!
        prefContestCoefPT = findPreference(AppConfig.coefPt.key)!!
        prefContestCoefFT = findPreference(AppConfig.coefFt.key)!!

        updateSummaries()
    }

    fun updateSummaries() {
        // When AppConfig reports percentage closing, the value is shown with one decimal, e.g.
        // 20.0 gives "20.0%". Otherwise the same closingValue goes through the points formatter
        // without an arrow.
        prefContestTriangleClosing.summary = if (AppConfig.isPercentageClosing()) {
            String.format("%.1f%%", AppConfig.closingValue())
        } else {
            Formats.pointsFormatter.formatValue(AppConfig.closingValue(), addUpDownArrow = false)
        }

        val pointsPerKm = resources.getString(R.string.generalPointsPerKm)

        // Each coefficient shows two decimals followed by the points-per-km string, e.g. 1.5 gives
        // "1.50" plus that text.
        prefContestCoefVP5.summary = String.format("%.2f %s", AppConfig.coefVp5.value(), pointsPerKm)
        prefContestCoefPT.summary = String.format("%.2f %s", AppConfig.coefPt.value(), pointsPerKm)
        prefContestCoefFT.summary = String.format("%.2f %s", AppConfig.coefFt.value(), pointsPerKm)
    }

    /**
     * Refreshes all summaries regardless of which key changed.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        updateSummaries()
    }
}
