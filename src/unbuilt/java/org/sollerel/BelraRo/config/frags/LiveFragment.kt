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
import unnamed.LiveFragmentListener
import unnamed.PreferenceClickListener
import unnamed.ResourceText
import unnamed.SafeSky
import unnamed.acb
import unnamed.nq6
import kotlin.coroutines.CoroutineContext

class LiveFragment : nq6(), SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope {
    lateinit var prefLivetrackEnabled: SwitchPreferenceCompat
    lateinit var prefLivetrackClaimContest: SwitchPreferenceCompat
    lateinit var prefLivetrackTempDisable: Preference
    lateinit var prefSkysafeEnabled: SwitchPreferenceCompat
    lateinit var prefSafeskyAddress: Preference
    lateinit var prefSafeskyInterval: ListPreference
    lateinit var prefAnonymous: SwitchPreferenceCompat
    var refreshJob: Job? = null

    val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    override fun B() {
        AppConfig.unregisterListener(this)
        refreshJob?.cancel()
        super.B()
    }

    override fun C() {
        super.C()
        AppConfig.registerListener(this)
        refreshJob = launch(Dispatchers.Main) {
            // Keep the SafeSky status summary up to date while visible
            while (true) {
                updateSkysafeSummary()
                delay(1000)
            }
        }
    }

    override fun W(s: String?) {
        X(R.xml.preferences_live, s)
        prefLivetrackEnabled = V(AppConfig.livetrackEnabled.key)!! as SwitchPreferenceCompat
        prefLivetrackClaimContest = V(AppConfig.livetrackClaimContest.key)!! as SwitchPreferenceCompat
        prefLivetrackTempDisable = V(AppConfig.livetrackTempDisabled.key)!!
        prefSkysafeEnabled = V(AppConfig.safeskyEnabled.key)!! as SwitchPreferenceCompat
        prefSafeskyAddress = V(AppConfig.safeskyAddress.key)!!
        prefSafeskyInterval = V(AppConfig.safeskyInterval.key)!! as ListPreference
        prefAnonymous = V(AppConfig.safeskyAnonymous.key)!! as SwitchPreferenceCompat
        V("_safesky.terms")?.k = LiveFragmentListener(this, 0)
        prefAnonymous.H(ResourceText.get(M(), R.string.safeskyAnonymousTitle, false))
        prefAnonymous.k = PreferenceClickListener(23)
        prefLivetrackTempDisable.k = PreferenceClickListener(24)
        prefSkysafeEnabled.h = LiveFragmentListener(this, 1)
        prefSafeskyAddress.k = LiveFragmentListener(this, 2)
        updateStatus()
    }

    fun updateSkysafeSummary() {
        val anyLiveTracking = AppConfig.livetrackEnabled.get() || AppConfig.isOtherLivetrackEnabled()
        if (!AppConfig.safeskyEnabled.get()) {
            prefSkysafeEnabled.F(if (!anyLiveTracking) j(R.string.safeskyNeedsLivetrack) else "")
        } else if (!anyLiveTracking) {
            prefSkysafeEnabled.F(j(R.string.safeskyNeedsLivetrack).toRedSpannable())
        } else {
            val status = SafeSky.status
            prefSkysafeEnabled.F(
                if (status.isError) {
                    status.text.toRedSpannable()
                } else status.text
            )
        }

        val addressSummary = AppConfig.safeskyManualValue.get()?.takeIf { it.isNotEmpty() }
            ?: AppConfig.safeskyAutomaticValue.get()?.let { "Automatic: $it" }
        (V(AppConfig.safeskyManualValue.key) as EditTextPreference?)?.F(addressSummary)
    }

    fun updateStatus() {
        if (AppConfig.livetrackEnabled.get() && AppConfig.livetrackLogin.get() == null) {
            prefLivetrackEnabled.F(j(R.string.liveEnabledNotLogged).toRedSpannable())
        } else {
            prefLivetrackEnabled.F("")
        }

        prefLivetrackClaimContest.C(AppConfig.livetrackEnabled.get())

        prefLivetrackTempDisable.C(
            (AppConfig.livetrackEnabled.get() || AppConfig.safeskyEnabled.get()) && AppConfig.livetrackTempDisabled.get()
        )
        if (AppConfig.livetrackTempDisabled.get()) {
            prefLivetrackTempDisable.G(R.string.livePrefTempDisabled)
            prefLivetrackTempDisable.E(R.string.livePrefTempDisabledSummary)
            val warningIcon: Drawable? = acb.b(prefLivetrackTempDisable.a, R.drawable.warning_sign)
            if (prefLivetrackTempDisable.Z !== warningIcon) {
                prefLivetrackTempDisable.Z = warningIcon
                prefLivetrackTempDisable.Y = 0
                prefLivetrackTempDisable.l()
            }
            prefLivetrackTempDisable.Y = R.drawable.warning_sign
        } else {
            prefLivetrackTempDisable.G(R.string.livePrefTempEnabled)
            prefLivetrackTempDisable.F("")
            if (prefLivetrackTempDisable.Z != null) {
                prefLivetrackTempDisable.Z = null
                prefLivetrackTempDisable.Y = 0
                prefLivetrackTempDisable.l()
            }
        }

        prefSafeskyAddress.F(AppConfig.safeskyAddress.get())

        val valueList = i().getStringArray(R.array.prefSkyFrequencyValues)
            .map { it.toInt() }
        val itemSelected = valueList.indexOf(AppConfig.safeskyInterval.get())
        prefSafeskyInterval.F(i().getStringArray(R.array.safeSkyFrequency)[itemSelected])

        val anyLiveTracking = AppConfig.livetrackEnabled.get() || AppConfig.isOtherLivetrackEnabled()
        prefSkysafeEnabled.C(anyLiveTracking)
        prefSafeskyAddress.C(anyLiveTracking && AppConfig.safeskyEnabled.get())
        prefSafeskyInterval.C(anyLiveTracking && AppConfig.safeskyEnabled.get())
        prefAnonymous.C(anyLiveTracking && AppConfig.safeskyEnabled.get() && AppConfig.isOtherLivetrackEnabled())

        updateSkysafeSummary()
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        updateStatus()
    }

    override fun x() {
        cancel()
        super.x()
    }

    companion object {
        fun String.toRedSpannable(): SpannableString {
            val s = SpannableString(this)
            s.setSpan(ForegroundColorSpan(Color.RED), 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return s
        }
    }
}
