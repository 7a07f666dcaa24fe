/*
 * Handles clicks on the extra page's preferences, with the kind given at construction choosing the
 * action and toasts and dialogs shown from the fragment's context. The StrictMode reset clears the
 * shared counts before refreshing the fragment's summaries. The ANR branch first makes sure
 * AnrWatchdog is running, so the stall it causes gets recorded.
 */
package org.sollerel.BelraRo.config.frags

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger

/**
 * Click actions of the extra (testing) page: 0 toggle Pro, 1 reset Pro, 2 reset the StrictMode
 * counts, 3 trigger an ANR, 4 show the stored Maverick layout.
 */
class ExtraClickHandler(private val fragment: ExtraFragment, private val kind: Int) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = fragment.requireContext()
        when (kind) {
            0 -> {
                // For the toggle, a true result clears the cached flag and reports false. A false
                // result asks hasPro(true) and reports whatever that returns.
                var pro = AppConfig.hasPro(false)
                if (pro) {
                    AppConfig.cachedPro = false
                    pro = false
                } else {
                    pro = AppConfig.hasPro(true)
                }
                Toast.makeText(context.applicationContext, "Pro: $pro", Toast.LENGTH_LONG).show()
            }
            1 -> {
                Logger.logInfo("Reseting Pro")
                // storePro(0L, "") overwrites the stored Pro data; its return value is only
                // written to the log.
                Logger.logInfo("Pro reseted: ${AppConfig.storePro(0L, "")}")
                Toast.makeText(context.applicationContext, "Pro information discarded", Toast.LENGTH_LONG).show()
            }
            2 -> {
                StrictModeCounter.counts.clear()
                fragment.updateDebugSummaries()
            }
            3 -> {
                AnrWatchdog.start()
                // blocks the main thread long enough for the watchdog to see an ANR
                Handler(Looper.getMainLooper()).post { Thread.sleep(AnrWatchdog.TIMEOUT_MS * 2) }
            }
            4 -> AlertDialog.Builder(context)
                .setTitle(preference.title)
                .setMessage(AppConfig.prefs.getString(MAVERICK_LAYOUT_KEY, null) ?: "default layout")
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
        return true
    }

    companion object {
        const val MAVERICK_LAYOUT_KEY = "Maverick.Layout"
    }
}
