package org.sollerel.BelraRo.config.frags

import android.content.Intent
import androidx.preference.Preference

/** Connect buttons of the glasses pages: 4 = scan for and connect Maverick glasses (the EVS SDK's scan screen). */
class ConnectClickListener(private val kind: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        if (kind == 4) {
            val context = preference.context
            // The activity is named as a string, so it is resolved only at start time; if it is
            // absent, ActivityNotFoundException propagates. Other kinds do nothing but still count
            // as handled.
            context.startActivity(Intent().setClassName(context, EVS_SCAN_ACTIVITY))
        }
        return true
    }

    companion object {
        const val EVS_SCAN_ACTIVITY = "com.zalrafen.evskit.android.internal.ui.EvsGlassesScanWatchActivity"
    }
}
