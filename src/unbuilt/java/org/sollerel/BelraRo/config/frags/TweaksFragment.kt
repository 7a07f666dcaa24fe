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

import unnamed.BasePreferenceFragment
import unnamed.Logger

class TweaksFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {

    lateinit var powerManager: PowerManager
    lateinit var prefIgnorePowerOpti: Preference
    lateinit var prefRejectCalls: SwitchPreferenceCompat

    override fun onResume() {
        AppConfig.prefs.registerListener(this)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        AppConfig.prefs.unregisterListener(this)
    }

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_tweaks, rootKey)

        powerManager = M().getSystemService(Context.POWER_SERVICE) as PowerManager

        prefIgnorePowerOpti = findPreference("Tweak.IgnorePowerOpti")!!
        prefIgnorePowerOpti.k = Preference.OnPreferenceClickListener {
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
            true
        }

        findPreference<SwitchPreferenceCompat>(AppConfig.pref37716Fix.key)!!.k = Preference.OnPreferenceClickListener {
            val nm = M().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (Build.VERSION.SDK_INT >= 23 && nm != null && !nm.isNotificationPolicyAccessGranted) {
                try {
                    startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                } catch (t: Throwable) {
                    Logger.error(t)
                }
            }
            false
        }

        prefRejectCalls = findPreference<SwitchPreferenceCompat>(AppConfig.prefRejectCalls.key)!!
        prefRejectCalls.h = Preference.OnPreferenceChangeListener { _, v ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
                return@OnPreferenceChangeListener false
            if (v as Boolean) {
                val nm = M().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                if ((nm != null) && !nm.isNotificationPolicyAccessGranted) {
                    try {
                        startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
                    } catch (t: Throwable) {
                        Logger.error(t)
                    }
                    return@OnPreferenceChangeListener false
                }
            }
            true
        }

        val tweakList = findPreference<ListPreference>(AppConfig.prefTweakList.key)!!
        tweakList.D0 = Preference.SummaryProvider<ListPreference> { it.entry }
        tweakList.l()

        refreshPreferences()
    }

    fun refreshPreferences() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (powerManager.isIgnoringBatteryOptimizations("org.sollerel.BelraRo")) {
                prefIgnorePowerOpti.C(false)
                prefIgnorePowerOpti.E(R.string.prefTweakIgnorePowerExempt)
            } else {
                prefIgnorePowerOpti.C(true)
                prefIgnorePowerOpti.E(R.string.prefTweakIgnorePowerActive)
            }
        } else {
            prefIgnorePowerOpti.C(false)
        }

        prefRejectCalls.C(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        refreshPreferences()
    }
}
