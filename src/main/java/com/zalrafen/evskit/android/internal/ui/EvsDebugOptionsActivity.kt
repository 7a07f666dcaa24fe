/*
 * Debug screen that shows device and SDK status and offers switches and buttons for developer
 * toggles. onCreate inflates the layout and caches its views. onResume syncs the switches,
 * registers notificationsListener with the connection, Evs and input managers and serviceCallback
 * with the services manager, and onPause removes those same registrations, so the two must stay
 * paired. Each button handler acts on the Evs display, input or tech add-on, then posts a
 * DebugOptionsTask with its own code to the main-looper handler 500 ms later. updateUi runs such a
 * task on the UI thread.
 */
package com.zalrafen.evskit.android.internal.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.zalrafen.evskit.android.Evs

import java.text.SimpleDateFormat

import org.sollerel.BelraRo.R




import com.zalrafen.evskit.android.DeveloperAddOn
import com.zalrafen.evskit.android.DeveloperService
import com.zalrafen.evskit.android.SdkContextHolder
import com.zalrafen.evskit.android.TechAddon as TechAddOn

class EvsDebugOptionsActivity : Activity() {
    private val tag = "EvsDebugOptionsActivity"

    /**
     * Formats the time of day with milliseconds, for example 14:03:07.125.
     */
    val dateFormat = SimpleDateFormat("HH:mm:ss.SSS")

    /**
     * These view fields stay null until onCreate assigns them from the layout.
     */
    var txtBat: TextView? = null
    var txtVer: TextView? = null
    var txtSdkVer: TextView? = null
    var imgCharge: ImageView? = null
    var txtConnState: TextView? = null
    var txtConnInfo: TextView? = null
    /**
     * Stays null if the Bluetooth service lookup or cast throws in onCreate.
     */
    var bluetoothAdapter: BluetoothAdapter? = null

    val prefix = ""

    var txtSystem: TextView? = null
    var txtErr: TextView? = null
    var txtInput: TextView? = null

    /**
     * The same instance is added in onResume and removed in onPause, so removal finds the
     * registered object.
     */
    private val notificationsListener = DebugOptionsListener(this)

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Resolved when the activity object is constructed, before onCreate; the non-null cast makes
     * construction fail if getAddOn returns null or an object of another type.
     */
    private val developerService =
        Evs.instance().getAddOn("EVS_ADDON_DEVELOPER") as DeveloperAddOn
    private val serviceCallback =
        DebugServiceCallback(0, this)

    fun updateUi() {
        // runOnUiThread runs the task immediately when already on the UI thread, and otherwise
        // posts it.
        runOnUiThread(

            DebugOptionsTask(this, 7)

        )
    }

    /**
     * Needs the layout from onCreate in place, because the switch lookups are cast or asserted
     * non-null and would throw otherwise. It copies the static DeveloperService flags and the
     * logger's debug level into the switches.
     */
    fun refreshStatus() {
        val evs = Evs.instance()
        val techAddon = getTechAddon()

        txtSdkVer?.text = "SDK: ${evs.sdkVersion()}"
        (findViewById<View>(R.id.debugShowBordersSwitch) as Switch).isChecked =
            DeveloperService.showBorders
        (findViewById<View>(R.id.debugLayoutSwitch) as Switch).isChecked =
            DeveloperService.debugLayout

        (findViewById<View>(R.id.debugLevelSwitch) as Switch).isChecked =
            SdkContextHolder.get().logger?.debugLevel == true

        // When the tech add-on is present the switch is set unchecked; when it is absent the
        // switch is disabled instead.
        if (techAddon != null)
            (findViewById<Switch>(R.id.autoScreenOffWhileCharge))!!.isChecked =
                false
        else
            (findViewById<Switch>(R.id.autoScreenOffWhileCharge))!!.isEnabled = false


        (findViewById<LinearLayout>(R.id.lstOnOff))!!.also {
            val data: MutableList<Pair<String, Boolean>> =
                arrayListOf()
            // Clearing the container before adding rows keeps repeated refreshes from stacking
            // duplicate rows.
            it.removeAllViews()

            Log.i(tag, "----- on-off")

            data.forEach { item ->
                val view = View.inflate(
                    this,
                    R.layout.evs_list_item_simple,
                    null
                )
                (view.findViewById<View>(R.id.name) as TextView).text = item.first

                item.second.let {
                    // In this list true shows a green ON and false a dark-gray OFF.
                    when (it) {
                        true -> {
                            (view.findViewById<View>(R.id.value) as TextView).text =
                                "ON"
                            (view.findViewById<View>(R.id.value) as TextView).setTextColor(
                                Color.parseColor("#008000")
                            )
                            Log.i(tag, "on-off: ${item.first} -> ${item.second}")
                        }

                        false -> {
                            (view.findViewById<View>(R.id.value) as TextView).text =
                                "OFF"
                            (view.findViewById<View>(R.id.value) as TextView).setTextColor(Color.DKGRAY)

                            Log.d(tag, "on-off: ${item.first} -> ${item.second}")
                        }
                    }
                }
                it.addView(view)
            }
        }

        (findViewById<LinearLayout>(R.id.lstBit))!!.also {
            val data: MutableList<Pair<String, Boolean>> =
                arrayListOf()
            it.removeAllViews()

            data.forEach { item ->
                val view = View.inflate(
                    this,
                    R.layout.evs_list_item_simple,
                    null
                )
                (view.findViewById<View>(R.id.name) as TextView).text =
                    item.first
                        .replace(
                            "_",
                            " "
                        )
                (view.findViewById<View>(R.id.value) as TextView).apply {
                    // Here true means a fault, shown as a red ERR, and false shows a green OK, the
                    // reverse colouring of the on-off list.
                    when (item.second) {
                        true -> {
                            text = "ERR"; setTextColor(Color.RED)
                        }

                        false -> {
                            text = "OK"; setTextColor(
                                Color.parseColor(
                                    "#008000"
                                )
                            )
                        }
                    }
                }
                it.addView(view)
            }
        }

        (findViewById<LinearLayout>(R.id.lstStickyBit))!!.also {
            val data: MutableList<Pair<String, Boolean>> =
                arrayListOf()

            it.removeAllViews()

            data.forEach { item ->
                val view = View.inflate(
                    this,
                    R.layout.evs_list_item_simple,
                    null
                )
                (view.findViewById<View>(R.id.name) as TextView).text =
                    item.first
                        .replace(
                            "_",
                            " "
                        )
                (view.findViewById<View>(R.id.value) as TextView).apply {
                    // Same true-as-error mapping as the lstBit list above.
                    when (item.second) {
                        true -> {
                            text = "ERR"; setTextColor(Color.RED)
                        }

                        false -> {
                            text = "OK"; setTextColor(
                                Color.parseColor(
                                    "#008000"
                                )
                            )
                        }
                    }
                }

                it.addView(view)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.evs_activity_tech)



        // If getSystemService returns something that is not a BluetoothManager, the cast throws;
        // the error is logged and bluetoothAdapter stays null.
        try {
            bluetoothAdapter =
                getSystemService(BLUETOOTH_SERVICE).let {
                    (it as BluetoothManager).adapter
                }
        } catch (e: Exception) {
            Log.e(
                tag,
                "no bluetooth adapter"
            )
        }

        txtConnState = findViewById(R.id.txtConnState)
        txtConnInfo = findViewById(R.id.txtConnInfo)
        txtErr = findViewById(R.id.txtErr)
        txtInput = findViewById(R.id.txtInput)
        txtSystem = findViewById(R.id.txtSystem)
        txtBat = findViewById(R.id.txtBat)
        txtVer = findViewById(R.id.txtVer)
        txtSdkVer = findViewById(R.id.txtSdkVer)

        imgCharge = findViewById(R.id.imgCharge)
        // The charge icon starts hidden.
        imgCharge?.visibility = View.GONE
    }

    fun onRenderShowBordersSwitchChanged(view: View) {
        val value = (view as Switch).isChecked
        developerService.showBorders(value)
    }

    /**
     * Updates the static flag, pushes it to the layout renderer and marks the render state dirty
     * so the change is drawn, then logs it.
     */
    fun onDebugLayoutChanged(view: View) {
        (view as Switch).isChecked
            .let {
                DeveloperService.debugLayout =
                    it
                DeveloperService.context.layoutRenderer
                    .setDebugLayout(it)
                DeveloperService.renderEngine().state.dirty = true
                DeveloperService.context.logger
                    ?.info("DeveloperService", "setDebugLayout $it")
            }
    }

    fun onDebugLevelChanged(view: View) {
        developerService.setDebugLogLevel(
            (view as Switch).isChecked
        )
    }

    fun onAutoScreenOffWhileCharge(view: View) {
        (view as Switch).isChecked
        getTechAddon()
    }

    /**
     * Display on is followed by task code 0, run half a second later on the main looper.
     */
    fun screenOn(view: View) {
        Evs.instance().display().turnOn()
        handler.postDelayed(
            DebugOptionsTask(
                this,
                0
            ),
            500
        )
    }

    fun screenOff(view: View) {
        // Display off is followed by task code 1 after 500 ms.
        Evs.instance().display().turnOff(false)
        handler.postDelayed(
            DebugOptionsTask(
                this,
                1
            ),
            500
        )
    }

    /**
     * Schedules task code 4 after 500 ms.
     */
    fun onProxOn(view: View) {
        getTechAddon()
        handler.postDelayed(
            DebugOptionsTask(
                this,
                4
            ),
            500
        )
    }

    /**
     * Schedules task code 5 after 500 ms.
     */
    fun onProxOff(view: View) {
        getTechAddon()
        handler.postDelayed(
            DebugOptionsTask(
                this,
                5
            ),
            500
        )
    }

    fun touchOff(view: View) {
        // Touch off is followed by task code 2 after 500 ms.
        Evs.instance().input().setTouchEnabled(false)
        handler.postDelayed(
            DebugOptionsTask(
                this,
                2
            ),
            500
        )
    }

    fun touchOn(view: View) {
        // Touch on is followed by task code 6 after 500 ms.
        Evs.instance().input().setTouchEnabled(true)
        handler.postDelayed(
            DebugOptionsTask(
                this,
                6
            ),
            500
        )
    }

    override fun onResume() {
        super.onResume()

        // The switches are synced before the listeners are attached. After that, updateUi runs,
        // task 3 is scheduled only if the tech add-on exists, and the listener's update is called
        // last.
        refreshStatus()
        Evs.instance().connection().also { mgr ->
            mgr.addListener(notificationsListener)
        }
        Evs.instance().addListener(notificationsListener)
        Evs.instance().input().also { mgr ->
            mgr.listeners.add(notificationsListener)
        }
        Evs.instance().services().also { mgr ->
            mgr.addCallback(serviceCallback)
        }

        updateUi()

        getTechAddon()?.let {
            handler.postDelayed(
                DebugOptionsTask(
                    this,
                    3
                ),
                500
            )
        }
        notificationsListener.update()
    }

    override fun onPause() {
        super.onPause()
        // Each line undoes one registration made in onResume, so the listener and callback receive
        // nothing while the activity is paused.
        Evs.instance().connection().removeListener(notificationsListener)
        Evs.instance()
            .removeListener(notificationsListener)
        Evs.instance().input().listeners.remove(notificationsListener)
        Evs.instance().services().removeCallback(serviceCallback)
    }

    companion object {
        const val DEFAULT_FLAG = 0

        /**
         * Uses a nullable cast, so a missing add-on yields null, but a non-null add-on of another
         * type throws ClassCastException.
         */
        @JvmStatic
        fun getTechAddon(): TechAddOn? =
            Evs.instance().getAddOn("EVS_ADDON_TECH") as TechAddOn?
    }
}
