/*
 * Settings screen for tweak preferences. onCreatePreferences inflates the XML, finds the
 * preferences by key and attaches listeners that open system settings screens for
 * battery-optimization exemption and notification-policy access. It then calls refreshPreferences.
 * The fragment listens for shared-preference changes only between onResume and onPause. Each
 * change re-runs refreshPreferences, which enables or disables preferences by API level and
 * exemption state.
 */
package org.sollerel.BelraRo.config.frags

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

import org.sollerel.BelraRo.util.Logger

class TweaksFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * These are set in onCreatePreferences. refreshPreferences reads them, so it must not run
     * earlier or the lateinit access throws.
     */
    lateinit var powerManager: PowerManager
    lateinit var prefIgnorePowerOpti: Preference
    lateinit var prefRejectCalls: SwitchPreferenceCompat

    override fun onResume() {
        // The listener is registered before super.onResume and removed after super.onPause, so
        // only a resumed fragment reacts to preference changes.
        AppConfig.prefs.registerListener(this)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        AppConfig.prefs.unregisterListener(this)
    }

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_tweaks, rootKey)

        powerManager = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager

        prefIgnorePowerOpti = findPreference("Tweak.IgnorePowerOpti")!!
        prefIgnorePowerOpti.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // The system screen depends on current state. An exempt package is sent to the general
            // battery saver settings. A non-exempt one gets the request dialog, which needs the
            // package: URI naming the package.
            val isExempt = powerManager.isIgnoringBatteryOptimizations("org.sollerel.BelraRo")
            Intent().also {
                if (isExempt) {
                    it.action = Settings.ACTION_BATTERY_SAVER_SETTINGS
                } else {
                    it.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    it.data = Uri.parse("package:org.sollerel.BelraRo")
                }
                startActivity(it)
            }
            // Returning true marks the click as handled.
            true
        }

        findPreference<SwitchPreferenceCompat>(AppConfig.pref37716Fix.key)!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Access settings open only on API 23 or later and only while notification-policy
            // access is not yet granted. Returning false leaves the click reported as not handled.
            val nm = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (Build.VERSION.SDK_INT >= 23 && nm != null && !nm.isNotificationPolicyAccessGranted) {
                // A failure to start the settings activity is logged and swallowed, so the screen
                // stays open.
                try {
                    startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                } catch (t: Throwable) {
                    Logger.logErrorException(t)
                }
            }
            false
        }

        prefRejectCalls = findPreference<SwitchPreferenceCompat>(AppConfig.prefRejectCalls.key)!!
        prefRejectCalls.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, v ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                return@OnPreferenceChangeListener false
            // Turning the switch on without notification-policy access opens the access settings
            // and rejects the change, so the user must switch it on again after granting access.
            // Turning it off is always accepted.
            if (v as Boolean) {
                val nm = requireContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                if ((nm != null) && !nm.isNotificationPolicyAccessGranted) {
                    try {
                        startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                    } catch (t: Throwable) {
                        Logger.logErrorException(t)
                    }
                    return@OnPreferenceChangeListener false
                }
            }
            true
        }

        val tweakList = findPreference<ListPreference>(AppConfig.prefTweakList.key)!!
        // The summary shows the display entry for the stored value rather than the raw value.
        tweakList.summaryProvider = Preference.SummaryProvider<ListPreference> { it.entry }

        // This sets the initial enabled state and summary before any change callback can fire.
        refreshPreferences()
    }

    /**
     * Below API 23 the exemption preference is always disabled and its summary stays as inflated.
     * From 23 on it is enabled only while the package is not exempt, with a different summary for
     * each state.
     */
    fun refreshPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager.isIgnoringBatteryOptimizations("org.sollerel.BelraRo")) {
                prefIgnorePowerOpti.setEnabled(false)
                prefIgnorePowerOpti.setSummary(R.string.prefTweakIgnorePowerExempt)
            } else {
                prefIgnorePowerOpti.setEnabled(true)
                prefIgnorePowerOpti.setSummary(R.string.prefTweakIgnorePowerActive)
            }
        } else {
            prefIgnorePowerOpti.setEnabled(false)
        }

        prefRejectCalls.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    }

    /**
     * This runs for any changed key, not only tweak keys, and the battery exemption state is
     * re-read on each call.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        refreshPreferences()
    }
}
