/*
 * Shows the glasses settings screen: connection name, firmware, battery and the SDK key, with
 * dependent entries switched on or off from the SDK state. The connect entry is enabled only on
 * API 26 or higher in a 64-bit process, and when it is disabled updateStatus returns at once, so
 * nothing else on the screen is refreshed. While the screen is resumed, updateStatus runs right
 * away, on every config change and once a second from a main-thread loop. onPause stops the loop
 * and the listener, and onDestroy cancels the scope. SdkKeyHandler serves both as the key entry's
 * click handler and as the callback for the activity-result launcher.
 */
package org.sollerel.BelraRo.config.frags

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import androidx.preference.Preference
import com.zalrafen.evskit.android.Evs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.frags.ConnectClickListener
import org.sollerel.BelraRo.config.frags.SdkKeyHandler
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

class MaverickFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope {
    lateinit var prefMaverickConnect: Preference
    lateinit var prefFw: Preference
    lateinit var prefBattery: Preference
    lateinit var prefSdkKey: Preference
    /**
     * Holds the per-second loop; it is replaced in each onResume and cancelled in each onPause.
     */
    var refreshJob: Job? = null

    val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    override fun onPause() {
        AppConfig.unregisterListener(this)
        refreshJob?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppConfig.registerListener(this)
        // The immediate call fills the summaries before the first one-second tick.
        updateStatus()

        refreshJob = launch(Dispatchers.Main) {
            // Keep the glasses status up to date while visible
            while (true) {
                updateStatus()
                delay(1000)
            }
        }
    }

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_maverick, rootKey)
        prefMaverickConnect = findPreference<Preference>("_maverick.connect")!!.apply {
            onPreferenceClickListener = ConnectClickListener(4)
            // Process.is64Bit exists only from API 23, and the O check short-circuits before it is
            // reached on older releases.
            isEnabled = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Process.is64Bit())
        }

        prefFw = findPreference<Preference>("_maverick.fwversion")!!
        prefBattery = findPreference<Preference>("_maverick.battery")!!

        prefSdkKey = findPreference<Preference>("_maverick.sdkkey")!!.apply {
            onPreferenceClickListener = SdkKeyHandler(this@MaverickFragment)
        }
        updateStatus()
    }

    fun updateStatus() {
        // When connect is disabled, none of the other entries below is updated, including the SDK
        // key summary.
        if (!prefMaverickConnect.isEnabled) {
            return
        }

        prefMaverickConnect.setSummary(Evs.instance().b().d.orEmpty())
        val isConnected = Evs.instance().b().o()
        // hasName is true for any non-empty value of b().d, which is also shown as the connect
        // summary.
        val hasName = Evs.instance().b().d.orEmpty().isNotEmpty()
        if (isConnected) {
            prefFw.setSummary(Evs.instance().f().k())
            val batteryLevel = Evs.instance().f().h.j
            val batteryTime = Evs.instance().f().l
            // The hours come from the truncated quotient and the minutes from the rounded
            // remainder. For example, 135.4 gives 2 and 15, which are zero-padded to "02:15". With
            // a level of 80 the summary is "02:15 80%".
            val hours = (batteryTime / 60).toInt()
            val minutes = (batteryTime % 60).roundToInt()
            val batteryTimeStr = "%02d:%02d".format(hours, minutes)
            prefBattery.setSummary("$batteryTimeStr $batteryLevel%")
        } else {
            prefFw.setSummary("")
            prefBattery.setSummary("")
        }

        // Brightness, designer and auto-brightness depend on hasName, while calibrate depends on
        // isConnected; each !! requires its key to be defined in preferences_maverick.
        findPreference<Preference>("Maverick.Brightness")!!.setEnabled(hasName)
        findPreference<Preference>("_maverick.designer")!!.setEnabled(hasName)
        findPreference<Preference>("_maverick.calibrate")!!.setEnabled(isConnected)
        findPreference<Preference>("Maverick.AutoBrightness")!!.setEnabled(hasName)
        // Any non-empty stored key shows the custom-key label; an empty key clears the summary.
        prefSdkKey.setSummary(
            if (AppConfig.maverickSdkKey.get() != "") getString(R.string.mavSdkKeyCustom) else ""
        )
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        updateStatus()
    }

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    /**
     * The launcher is registered in a property initializer, so registration happens while the
     * fragment is being constructed, before it reaches the started state, as
     * registerForActivityResult requires.
     */
    val permissionLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        SdkKeyHandler(this),
    )
}
