package org.sollerel.BelraRo.config.frags

import androidx.preference.Preference

/** Keeps a number preference's summary in its unit after a change: 0 = "x m/s", 1 = "x°". */
class FloatSummaryHandler(private val preference: Preference, private val kind: Int) : Preference.OnPreferenceChangeListener {
    override fun onPreferenceChange(p: Preference, newValue: Any?): Boolean {
        // A value that is neither a number nor parses as one leaves the summary unchanged but
        // still accepts the change.
        val value = (newValue as? Number)?.toFloat() ?: newValue?.toString()?.toFloatOrNull() ?: return true
        preference.summary = if (kind == 1) String.format("%s°", value.toInt()) else String.format("%s m/s", value)
        return true
    }
}
