package org.sollerel.BelraRo.config.frags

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
import unnamed.ConnectClickListener
import unnamed.SdkKeyHandler
import unnamed.e53
import unnamed.nq6
import unnamed.w6
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

class MaverickFragment : nq6(), SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope {
    lateinit var prefMaverickConnect: Preference
    lateinit var prefFw: Preference
    lateinit var prefBattery: Preference
    lateinit var prefSdkKey: Preference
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
        updateStatus()

        refreshJob = launch(Dispatchers.Main) {
            // Keep the glasses status up to date while visible
            while (true) {
                updateStatus()
                delay(1000)
            }
        }
    }

    override fun W(s: String?) {
        X(R.xml.preferences_maverick, s)
        prefMaverickConnect = V("_maverick.connect")!!.apply {
            k = ConnectClickListener(4)
            C(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Process.is64Bit())
        }

        prefFw = V("_maverick.fwversion")!!
        prefBattery = V("_maverick.battery")!!

        prefSdkKey = V("_maverick.sdkkey")!!.apply {
            k = SdkKeyHandler(this@MaverickFragment)
        }
        updateStatus()
    }

    fun updateStatus() {
        if (!prefMaverickConnect.k()) {
            return
        }

        prefMaverickConnect.F(Evs.instance().b().d.orEmpty())
        val isConnected = Evs.instance().b().o()
        val hasName = Evs.instance().b().d.orEmpty().isNotEmpty()
        if (isConnected) {
            prefFw.F(Evs.instance().f().k())
            val batteryLevel = Evs.instance().f().h.j
            val batteryTime = Evs.instance().f().l
            val hours = (batteryTime / 60).toInt()
            val minutes = (batteryTime % 60).roundToInt()
            val batteryTimeStr = "%02d:%02d".format(hours, minutes)
            prefBattery.F("$batteryTimeStr $batteryLevel%")
        } else {
            prefFw.F("")
            prefBattery.F("")
        }

        V("Maverick.Brightness")!!.C(hasName)
        V("_maverick.designer")!!.C(hasName)
        V("_maverick.calibrate")!!.C(isConnected)
        V("Maverick.AutoBrightness")!!.C(hasName)
        prefSdkKey.F(
            if (AppConfig.maverickSdkKey.get() != "") j(R.string.mavSdkKeyCustom) else ""
        )
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        updateStatus()
    }

    override fun x() {
        cancel()
        super.x()
    }

    val permissionLauncher = J(
        w6(3),
        SdkKeyHandler(this),
    ) as e53
}
