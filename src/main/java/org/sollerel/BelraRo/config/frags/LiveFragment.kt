/*
 * Shows the live-tracking and SafeSky settings screen and keeps its summaries and enabled states
 * in step with AppConfig. onCreatePreferences binds the lateinit preference fields, wires their
 * listeners and then calls updateStatus. updateStatus works out every enabled flag and summary
 * from the current config and ends by calling updateSkysafeSummary. While the screen is resumed, a
 * config listener reruns updateStatus on any change, and a main-thread loop reruns
 * updateSkysafeSummary every second because the SafeSky status comes from SafeSky.status rather
 * than from preferences. onPause stops both, and onDestroy cancels the whole scope.
 */
package org.sollerel.BelraRo.config.frags

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.frags.LiveFragmentListener
import org.sollerel.BelraRo.config.frags.PreferenceClickListener
import org.sollerel.BelraRo.config.ProLabel
import org.sollerel.BelraRo.config.frags.SafeSky
import androidx.core.content.ContextCompat
import kotlin.coroutines.CoroutineContext

/**
 * The fragment is its own CoroutineScope, backed by a MainScope, so every launch inside it runs on
 * the main thread and ends when onDestroy cancels that scope.
 */
class LiveFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope {
    lateinit var prefLivetrackEnabled: SwitchPreferenceCompat
    lateinit var prefLivetrackClaimContest: SwitchPreferenceCompat
    lateinit var prefLivetrackTempDisable: Preference
    lateinit var prefSkysafeEnabled: SwitchPreferenceCompat
    lateinit var prefSafeskyAddress: Preference
    lateinit var prefSafeskyInterval: ListPreference
    lateinit var prefAnonymous: SwitchPreferenceCompat
    /**
     * Holds the per-second refresh loop. It is replaced in each onResume and cancelled in each
     * onPause, so a loop never outlives the pause that follows its resume.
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
        // The loop never exits by itself. It stops only when this job or the scope is cancelled,
        // which delay notices as a cancellation point.
        refreshJob = launch(Dispatchers.Main) {
            // Keep the SafeSky status summary up to date while visible
            while (true) {
                updateSkysafeSummary()
                delay(1000)
            }
        }
    }

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_live, rootKey)
        // The !! and the casts require the XML to define each key with exactly these preference
        // types; a missing key or a different type throws here.
        prefLivetrackEnabled = findPreference<Preference>(AppConfig.livetrackEnabled.key)!! as SwitchPreferenceCompat
        prefLivetrackClaimContest = findPreference<Preference>(AppConfig.livetrackClaimContest.key)!! as SwitchPreferenceCompat
        prefLivetrackTempDisable = findPreference<Preference>(AppConfig.livetrackTempDisabled.key)!!
        prefSkysafeEnabled = findPreference<Preference>(AppConfig.safeskyEnabled.key)!! as SwitchPreferenceCompat
        prefSafeskyAddress = findPreference<Preference>(AppConfig.safeskyAddress.key)!!
        prefSafeskyInterval = findPreference<Preference>(AppConfig.safeskyInterval.key)!! as ListPreference
        prefAnonymous = findPreference<Preference>(AppConfig.safeskyAnonymous.key)!! as SwitchPreferenceCompat
        findPreference<Preference>("_safesky.terms")?.onPreferenceClickListener = LiveFragmentListener(this, 0)
        prefAnonymous.setTitle(ProLabel.get(requireContext(), R.string.safeskyAnonymousTitle, false))
        prefAnonymous.onPreferenceClickListener = PreferenceClickListener(23)
        prefLivetrackTempDisable.onPreferenceClickListener = PreferenceClickListener(24)
        prefSkysafeEnabled.onPreferenceChangeListener = LiveFragmentListener(this, 1)
        prefSafeskyAddress.onPreferenceClickListener = LiveFragmentListener(this, 2)
        // This must run after every field is bound, because updateStatus touches each lateinit
        // preference.
        updateStatus()
    }

    fun updateSkysafeSummary() {
        // Live tracking counts as active when either this app's livetrack switch or the other
        // live-tracking source reported by AppConfig is on.
        val anyLiveTracking = AppConfig.livetrackEnabled.get() || AppConfig.isOtherLivetrackEnabled()
        // There are four cases. SafeSky off with no tracking shows a plain hint, and off with
        // tracking shows nothing. On without tracking shows the same hint in red. On with tracking
        // shows the SafeSky status text, in red only if it is an error.
        if (!AppConfig.safeskyEnabled.get()) {
            prefSkysafeEnabled.setSummary(if (!anyLiveTracking) getString(R.string.safeskyNeedsLivetrack) else "")
        } else if (!anyLiveTracking) {
            prefSkysafeEnabled.setSummary(getString(R.string.safeskyNeedsLivetrack).toRedSpannable())
        } else {
            val status = SafeSky.status
            prefSkysafeEnabled.setSummary(
                if (status.isError) {
                    status.text.toRedSpannable()
                } else status.text
            )
        }

        // A non-empty manual address wins. Otherwise the automatic value gets an "Automatic: "
        // prefix, and if both are null the summary is null. For example, a manual "" with an
        // automatic "x" gives "Automatic: x".
        val addressSummary = AppConfig.safeskyManualValue.get()?.takeIf { it.isNotEmpty() }
            ?: AppConfig.safeskyAutomaticValue.get()?.let { "Automatic: $it" }
        (findPreference<Preference>(AppConfig.safeskyManualValue.key) as EditTextPreference?)?.setSummary(addressSummary)
    }

    fun updateStatus() {
        // The red warning appears only when tracking is on but no login is stored.
        if (AppConfig.livetrackEnabled.get() && AppConfig.livetrackLogin.get() == null) {
            prefLivetrackEnabled.setSummary(getString(R.string.liveEnabledNotLogged).toRedSpannable())
        } else {
            prefLivetrackEnabled.setSummary("")
        }

        prefLivetrackClaimContest.setEnabled(AppConfig.livetrackEnabled.get())

        // The row is clickable only while the temporary disable is active and live tracking or
        // SafeSky is on.
        prefLivetrackTempDisable.setEnabled(
            (AppConfig.livetrackEnabled.get() || AppConfig.safeskyEnabled.get()) && AppConfig.livetrackTempDisabled.get()
        )
        if (AppConfig.livetrackTempDisabled.get()) {
            prefLivetrackTempDisable.setTitle(R.string.livePrefTempDisabled)
            prefLivetrackTempDisable.setSummary(R.string.livePrefTempDisabledSummary)
            val warningIcon: Drawable? = ContextCompat.getDrawable(prefLivetrackTempDisable.context, R.drawable.warning_sign)
            // The icon is assigned only when the current reference differs from the newly loaded
            // drawable.
            if (prefLivetrackTempDisable.icon !== warningIcon) {
                prefLivetrackTempDisable.icon = warningIcon
            }
        } else {
            prefLivetrackTempDisable.setTitle(R.string.livePrefTempEnabled)
            prefLivetrackTempDisable.setSummary("")
            if (prefLivetrackTempDisable.icon != null) {
                prefLivetrackTempDisable.icon = null
            }
        }

        prefSafeskyAddress.setSummary(AppConfig.safeskyAddress.get())

        // The value and label arrays are matched by position, so they must keep the same order and
        // length. For example, with values "5","10" and an interval of 10, the index is 1 and the
        // second label is shown.
        val valueList = resources.getStringArray(R.array.prefSkyFrequencyValues)
            .map { it.toInt() }
        val itemSelected = valueList.indexOf(AppConfig.safeskyInterval.get())
        prefSafeskyInterval.setSummary(resources.getStringArray(R.array.safeSkyFrequency)[itemSelected])

        // SafeSky can be switched only while tracking is active. Its address and interval also
        // need SafeSky on, and the anonymous switch further needs the other live-tracking source.
        val anyLiveTracking = AppConfig.livetrackEnabled.get() || AppConfig.isOtherLivetrackEnabled()
        prefSkysafeEnabled.setEnabled(anyLiveTracking)
        prefSafeskyAddress.setEnabled(anyLiveTracking && AppConfig.safeskyEnabled.get())
        prefSafeskyInterval.setEnabled(anyLiveTracking && AppConfig.safeskyEnabled.get())
        prefAnonymous.setEnabled(anyLiveTracking && AppConfig.safeskyEnabled.get() && AppConfig.isOtherLivetrackEnabled())

        updateSkysafeSummary()
    }

    /**
     * The key is ignored, so any config change triggers a full refresh of the screen.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        updateStatus()
    }

    override fun onDestroy() {
        // This cancels the MainScope itself, ending any coroutine that is still running.
        cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * The foreground span covers the whole string, from 0 to its length, and is shared by both
         * update methods for warning and error text.
         */
        fun String.toRedSpannable(): SpannableString {
            val s = SpannableString(this)
            s.setSpan(ForegroundColorSpan(Color.RED), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return s
        }
    }
}
