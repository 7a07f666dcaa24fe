/*
 * Builds the developer preference screen from preferences_devel and attaches click handlers to its
 * entries. DevelClickHandler gets this fragment plus a number from 0 to 4, and StaticClickHandler
 * gets only a number. The fragment is itself a CoroutineScope whose context comes from the
 * MainScope held in scope. onDestroy cancels that scope, so work launched in it ends with the
 * fragment. showImei is a static helper that takes the fragment and a preference and shows a
 * device identifier in a long toast.
 */
package org.sollerel.BelraRo.config.frags

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.widget.Toast
import androidx.preference.Preference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.ChangeLog
import org.sollerel.BelraRo.config.frags.DevelClickHandler
import org.sollerel.BelraRo.config.frags.StaticClickHandler

class DevelFragment: BasePreferenceFragment(), CoroutineScope {
    @JvmField
    val scope: CoroutineScope = MainScope()

    /**
     * Each findPreference result is forced with !!, so a key missing from preferences_devel throws
     * a NullPointerException while the screen is built.
     */
    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_devel, rootKey)

        findPreference<Preference>("Devel.ObfuscationCheck")!!.setTitle(if(ChangeLog::class.java.name.endsWith("ChangeLog")) "NOT OBFUSCATED !" else "obfuscated")

        findPreference<Preference>("Devel.CrashNOW")!!.onPreferenceClickListener = StaticClickHandler(11)

        findPreference<Preference>("Devel.SyncAdverts")!!.onPreferenceClickListener = DevelClickHandler(this, 0)

        findPreference<Preference>("Devel.GetImei")!!.onPreferenceClickListener = DevelClickHandler(this, 1)

        findPreference<Preference>("Devel.TestSigning")!!.onPreferenceClickListener = StaticClickHandler(12)

        findPreference<Preference>("Devel.TestSecPref")!!.onPreferenceClickListener = DevelClickHandler(this, 2)

        findPreference<Preference>("Devel.RebuildPlaces")!!.onPreferenceClickListener = DevelClickHandler(this, 3)

        findPreference<Preference>("Devel.DeleteAirspaceData")!!.onPreferenceClickListener = DevelClickHandler(this, 4)
    }

    override fun onDestroy() {
        // Cancelling before super.onDestroy stops every job launched in this fragment's
        // main-thread scope; passing null gives no cancellation cause.
        cancel(null)
        super.onDestroy()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {
        @JvmStatic
        fun showImei(f: DevelFragment, unused: Preference) {
            // Returns imei on API 26 and above and deviceId below that. A SecurityException yields
            // its own text and message instead of an identifier, and a null TelephonyManager
            // yields "nic".
            fun getImei(f: DevelFragment): String {
                return (f.requireContext()
                    .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
                    ?.let { telephonyManager ->
                        try {
                            return@let if (Build.VERSION.SDK_INT >= 26) telephonyManager.imei else @Suppress(
                                "DEPRECATION"
                            )
                            telephonyManager.deviceId
                        } catch (e: SecurityException) {
                            "$e: ${e.message}"
                        }
                    }
                    ?: "nic"
            }

            // Any exception from requireContext or the toast is caught and dropped, so a tap while
            // the fragment is detached shows nothing.
            try {
                Toast.makeText(f.requireContext(), getImei(f), Toast.LENGTH_LONG).show()
            } catch (ignored: Exception) {}
        }
    }
}
