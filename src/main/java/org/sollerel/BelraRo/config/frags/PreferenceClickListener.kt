package org.sollerel.BelraRo.config.frags

import android.widget.Toast
import androidx.preference.Preference
import androidx.preference.TwoStatePreference
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

/**
 * Clicks of the live page that need no fragment: 23 SafeSky anonymous (a Pro feature: switched
 * back off without Pro), 24 end the temporary live-tracking pause.
 */
class PreferenceClickListener(private val kind: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (kind) {
            // The switch has already toggled when the click listener runs, so isChecked is the new
            // state. Only turning it on without Pro is reverted.
            23 -> if (preference is TwoStatePreference && preference.isChecked && !AppConfig.isPro(false)) {
                preference.isChecked = false
                Toast.makeText(preference.context, R.string.proFeatureSorry, Toast.LENGTH_LONG).show()
            }
            // Kind 24 only clears the pause. Every kind returns true.
            24 -> AppConfig.livetrackTempDisabled.set(false)
        }
        return true
    }
}
