/*
 * Holds the saved settings for each kind of sensor source (USB, UDP, TCP, Bluetooth LE, classic
 * Bluetooth, the phone's own sensors, IGC replay and an XC-Remote button) as subclasses of one
 * sealed, serializable type. Each subclass turns itself into a running sensor through
 * createFilterConfig and into a row of the sensors screen through createPreference. Clicking a row
 * opens a settings dialog that inflates a layout, fills it from the current config and, on Save,
 * builds a new config from the widgets and hands old and new to SensorsFragment.replaceSensor. The
 * configs are not edited in place: a change always means a new object replacing the old one.
 */
package org.sollerel.BelraRo.sensors

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import kotlinx.serialization.Serializable
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.frags.SensorsFragment
import org.sollerel.BelraRo.ui.IGCReplayActivity
import org.sollerel.BelraRo.util.DontObfuscate
import java.io.File
import java.util.HashSet
import kotlin.math.roundToInt

/**
 * Root of the sensor settings hierarchy; being sealed, every kind of source is one of the
 * subclasses below.
 */
@Serializable
sealed class SensorConfig : DontObfuscate {
    /**
     * Builds the live sensor object for this config; each subclass passes itself to the matching
     * sensor class.
     */
    abstract fun createFilterConfig(): BaseSensor
    /**
     * Builds the settings-screen row; most subclasses also attach a click listener that opens
     * their own dialog.
     */
    abstract fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference
    abstract val reverseWind: Boolean
    abstract val lpWeight: Double
    abstract val filters: HashSet<SensorFilter>

    /** What this sensor is set to give, as listed in its row of the sensors screen. */
    fun filters(): Set<SensorFilter> = filters

    companion object {
        /**
         * Used as lpWeight by every no-argument constructor and by the subclasses that fix
         * lpWeight in their body.
         */
        const val BARO_DEFAULT_LP_FILTER = 0.03
    }

    /**
     * Serial USB source; its baud rate is chosen from a fixed list of strings in resources.
     */
    @Serializable
    data class UsbConfig(
        val usbBaudRate: Int,
        override val filters: HashSet<SensorFilter>,
        override val reverseWind: Boolean,
        override val lpWeight: Double
    ) : SensorConfig() {
        override fun createFilterConfig(): BaseSensor {
            return UsbSensor(this)
        }

        /**
         * The listener returns true so the click counts as handled and the dialog opens.
         */
        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            p.setTitle(R.string.sensorUsb)
            p.setOnPreferenceClickListener {
                showSettingsDialog(fragment, this, context, it)
                true
            }

            return p
        }

        companion object {

            private fun showSettingsDialog(
                fragment: SensorsFragment,
                config: UsbConfig,
                context: Context,
                preference: Preference
            ) {
                // Inflated with no parent because the AlertDialog supplies the container through
                // setView.
                val view = fragment.layoutInflater.inflate(R.layout.sensor_usb_settings, null)

                val filters = view.findViewById<SensorConfigAllFilters>(R.id.sensor_filters)
                // bind fills the shared filter widget from this config; on Save its filters,
                // reverseWind and lpWeight are read back.
                filters.bind(fragment, config)

                val baudRateSpinner = view.findViewById<Spinner>(R.id.baudRate)

                val adapter = ArrayAdapter.createFromResource(
                    fragment.requireContext(),
                    R.array.prefExternalUsbBaudrate,
                    android.R.layout.simple_spinner_item
                )
                adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item
                )
                baudRateSpinner.adapter = adapter
                // The spinner entry is matched by its text, so the stored rate must be written
                // exactly as it appears in the resource array.
                baudRateSpinner.setSelection(adapter.getPosition(config.usbBaudRate.toString()))

                val b = AlertDialog.Builder(context)
                b.setTitle(R.string.sensorUsb)
                b.setView(view)
                // Cancel only dismisses; the old config stays in place.
                b.setNegativeButton(R.string.dlgCancel) { _, _ -> }
                // If the selected entry does not parse as an integer, toIntOrNull gives null and
                // the old rate is kept.
                b.setPositiveButton(R.string.dlgSave) { _, _ ->
                    SensorsFragment.replaceSensor(
                        config,
                        UsbConfig(
                            baudRateSpinner.selectedItem.toString().toIntOrNull() ?: config.usbBaudRate,
                            filters.filters,
                            filters.reverseWind,
                            filters.lpWeight
                        )
                    )
                }
                b.show()

            }
        }

        /**
         * Used when a new USB source is added: 115200 baud, the shared default filters, no wind
         * reversal.
         */
        constructor() : this(115200, HashSet(SensorFilter.defaultFilter), false, BARO_DEFAULT_LP_FILTER)

    }

    /**
     * IGC file replay source with fixed filters GPS and BARO and no settings dialog.
     */
    data class IgcReplayConfig(val filename: String) : SensorConfig() {
        /**
         * Declared in the body, so the data class's equals, hashCode and copy take only filename
         * into account.
         */
        override var reverseWind: Boolean = false

        override val filters: HashSet<SensorFilter> = HashSet(listOf(SensorFilter.GPS, SensorFilter.BARO))

        override val lpWeight = BARO_DEFAULT_LP_FILTER

        override fun createFilterConfig(): BaseSensor {
            return IgcReplaySensor(this)
        }

        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            p.setTitle(R.string.menu_igcreplay)
            // No click listener is set, so tapping the row starts IGCReplayActivity through this
            // intent.
            p.intent = Intent(context, IGCReplayActivity::class.java)

            return p
        }

    }

    /**
     * Source that receives data over UDP on a local port.
     */
    @Serializable
    data class NetworkConnectionUdpConfig(
        val port: Int,
        override val filters: HashSet<SensorFilter>,
        override val reverseWind: Boolean,
        override val lpWeight: Double
    ) : SensorConfig() {
        override fun createFilterConfig(): BaseSensor {
            return UdpSensor(this)
        }

        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            p.setTitle(R.string.sensorUdpServer)
            p.setOnPreferenceClickListener {
                showSettingsDialog(fragment, this, context, it)
                true
            }
            return p
        }


        companion object {

            private fun showSettingsDialog(
                fragment: SensorsFragment,
                config: NetworkConnectionUdpConfig,
                context: Context,
                preference: Preference
            ) {
                val inflater = fragment.layoutInflater
                val view = inflater.inflate(R.layout.sensor_udp_settings, null)

                val port = view.findViewById<EditText>(R.id.networkPort)
                // Shows the current port so the user edits it rather than typing it from scratch.
                port.setText(config.port.toString())

                val filters = view.findViewById<SensorConfigAllFilters>(R.id.sensor_filters)
                filters.bind(fragment, config)

                val b = AlertDialog.Builder(context)
                b.setTitle(R.string.sensorUdpServer)
                b.setView(view)
                b.setNegativeButton(R.string.dlgCancel) { _, _ -> }
                // Port text that is not a number, for example an empty field, falls back to the
                // old port; the filter settings come from the bound widget.
                b.setPositiveButton(R.string.dlgSave) { _, _ ->
                    SensorsFragment.replaceSensor(
                        config,
                        NetworkConnectionUdpConfig(
                            port.text.toString().toIntOrNull() ?: config.port,
                            filters.filters,
                            filters.reverseWind,
                            filters.lpWeight
                        )
                    )
                }
                b.show()
            }
        }

        /**
         * Default for a new UDP source: port 10110 with the shared default filters.
         */
        constructor() : this(10110, HashSet(SensorFilter.defaultFilter), false, BARO_DEFAULT_LP_FILTER)
    }

    /**
     * The phone's own sensors; which filters can be picked depends on the hardware found by
     * defaultFilters.
     */
    @Serializable
    data class InternalDeviceConfig(
        val forceLocationApi: Boolean,
        override val lpWeight: Double,
        override val filters: HashSet<SensorFilter>,
    ) :
        SensorConfig() {

        /**
         * Kept out of the constructor, so it is not part of equality and is always false after
         * deserialization.
         */
        override var reverseWind: Boolean = false

        /**
         * Queries the SensorManager through AppConfig's context, so that context must be available
         * before this constructor runs.
         */
        constructor() : this(false, BARO_DEFAULT_LP_FILTER, defaultFilters())

        override fun createFilterConfig(): BaseSensor {
            return InternalSensor(this)
        }

        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            p.setTitle(R.string.sensorInternalSensors)
            p.setOnPreferenceClickListener {
                showInternalSettings(fragment, this, context, it)
                true
            }
            return p
        }

        companion object {
            /**
             * Builds the checkbox list itself instead of using SensorConfigAllFilters, so the GPS
             * and barometer buttons can be tied to their checkboxes.
             */
            fun showInternalSettings(
                fragment: SensorsFragment, config: InternalDeviceConfig,
                context: Context, preference: Preference
            ) {
                // Only filters the device currently supports get a checkbox. If the saved config
                // holds FLARM but /dev/ttyMT2 no longer exists, FLARM has no checkbox and is
                // dropped on Save.
                val keys = defaultFilters().toList()
                val inflater = fragment.layoutInflater
                val view = inflater.inflate(R.layout.sensor_internal_settings, null)
                val filters = view.findViewById<LinearLayout>(R.id.sensor_filters)

                val gpsRollover = view.findViewById<Button>(R.id.gps_rollover)
                gpsRollover.setOnClickListener {
                    GpsRolloverDialog.show(context)
                }

                val forceLocationApi = view.findViewById<CheckBox>(R.id.force_location_api)
                forceLocationApi.isChecked = config.forceLocationApi

                // Local copy changed by the calibration callback; Save writes the latest value and
                // Cancel drops it.
                var baroLpWeight = config.lpWeight

                val baroCalibrate = view.findViewById<Button>(R.id.baro_calibrate)
                baroCalibrate.setText(R.string.prefSensorsBarometerCalibrationTitle)
                baroCalibrate.setOnClickListener {
                    // The callback gives the weight chosen during calibration, which replaces the
                    // local copy.
                    fragment.showBaroCalibration(config) { baroLpWeight = it }
                }

                val baroStoppedMessage = view.findViewById<TextView>(R.id.baro_stopped)
                // Starts hidden; the barometer branch below decides its real visibility.
                baroStoppedMessage.visibility = View.GONE

                // The calibration button is shown only when the device has a pressure sensor.
                baroCalibrate.visibility = if (SensorFilter.BARO in keys) View.VISIBLE else View.GONE

                // Labels are looked up by enum ordinal, so this array must list names in
                // SensorFilter declaration order.
                val displayedLongerNames = context.resources.getStringArray(R.array.sensorFilterTypesLongerNames)

                // Maps each filter to its checkbox; the order follows the list made from the
                // HashSet.
                val checkBoxes = keys.associateWith { sensorFilterType ->
                    val checkBox = CheckBox(context)
                    checkBox.text = displayedLongerNames[sensorFilterType.ordinal]
                    val param = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // A 20 dp left indent turned into pixels; with density 2.0 that gives 40 px.
                    param.setMargins((AppConfig.getScreenInfo().density * 20).roundToInt(), 0, 0, 0)
                    checkBox.layoutParams = param

                    // Ticks the boxes for the filters in the saved config.
                    checkBox.isChecked = sensorFilterType in config.filters

                    // The GPS box also drives the location-API checkbox, the rollover button and a
                    // notice.
                    if (sensorFilterType == SensorFilter.GPS) {
                        val gpsStoppedMessage = view.findViewById<TextView>(R.id.gps_stopped)
                        checkBox.setOnCheckedChangeListener { _, isChecked ->
                            updateGpsControls(
                                forceLocationApi,
                                gpsStoppedMessage,
                                checkBox,
                                config,
                                gpsRollover,
                                isChecked
                            )
                        }

                        // Initial state: since the box was just set from config, the notice starts
                        // hidden and rollover follows the saved GPS setting.
                        forceLocationApi.isEnabled = checkBox.isChecked
                        gpsRollover.isEnabled = sensorFilterType in config.filters && checkBox.isChecked
                        gpsStoppedMessage.visibility =
                            if (sensorFilterType !in config.filters && checkBox.isChecked) View.VISIBLE else View.GONE
                    } else if (sensorFilterType == SensorFilter.BARO) {
                        baroCalibrate.isEnabled = sensorFilterType in config.filters && checkBox.isChecked
                        baroStoppedMessage.visibility =
                            if ( checkBox.isChecked && sensorFilterType !in config.filters) View.VISIBLE else View.GONE

                        // Registered after the initial state is set, so setting isChecked above
                        // did not trigger it.
                        checkBox.setOnCheckedChangeListener { _, isChecked ->
                            updateBaroControls(
                                baroCalibrate,
                                config,
                                baroStoppedMessage,
                                isChecked
                            )
                        }
                    }
                    filters.addView(checkBox)
                    // The checkbox is the map value that Save reads later.
                    checkBox
                }

                val b = AlertDialog.Builder(context)
                b.setTitle(R.string.sensorInternalSensors)
                b.setView(view)
                b.setNegativeButton(R.string.dlgCancel) { _, _ -> }
                b.setPositiveButton(R.string.dlgSave) { _, _ ->
                    val selected = HashSet(checkBoxes.filterValues { it.isChecked }.keys)
                    SensorsFragment.replaceSensor(
                        config,
                        InternalDeviceConfig(
                            forceLocationApi.isChecked,
                            baroLpWeight,
                            selected
                        )
                    )
                }
                b.show()

            }

            /**
             * Compares the box with the saved config, not the current dialog. Example: GPS saved
             * off, user ticks it, so force-location becomes enabled, the notice shows and rollover
             * stays disabled until saved.
             */
            private fun updateGpsControls(
                forceLocationApi: CheckBox,
                gpsStoppedMessage: TextView,
                checkBox: CheckBox,
                config: SensorConfig.InternalDeviceConfig,
                gpsRollover: Button,
                isChecked: Boolean
            ) {
                forceLocationApi.isEnabled = isChecked
                gpsStoppedMessage.visibility =
                    if (checkBox.isChecked && SensorFilter.GPS !in config.filters) View.VISIBLE else View.GONE
                gpsRollover.isEnabled = SensorFilter.GPS in config.filters && isChecked
            }

            /**
             * Same rule for the barometer: calibration needs BARO both saved and ticked; the
             * notice shows when it is ticked but not saved.
             */
            private fun updateBaroControls(
                baroCalibrate: Button,
                config: SensorConfig.InternalDeviceConfig,
                baroStoppedMessage: TextView,
                isChecked: Boolean
            ) {
                baroCalibrate.isEnabled = SensorFilter.BARO in config.filters && isChecked
                baroStoppedMessage.visibility =
                    if (SensorFilter.BARO !in config.filters && isChecked) View.VISIBLE else View.GONE
            }

            /**
             * Returns the default set of filters for the built-in sensors: GPS always,
             *  the barometer and FLARM when the device has them.
             */
            fun defaultFilters(): HashSet<SensorFilter> {
                // GPS is always in the result, whatever hardware is found.
                val ret = HashSet<SensorFilter>(listOf(SensorFilter.GPS))
                // we determine the compass set from sensor set
                val sensorManagerCompat = AppConfig.getContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager

                val mag = sensorManagerCompat.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                val grav = sensorManagerCompat.getDefaultSensor(Sensor.TYPE_GRAVITY)
                val rvec = sensorManagerCompat.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

                // A compass is taken as present with a rotation-vector sensor, or with both
                // magnetic-field and gravity sensors.
                if (rvec != null || (mag != null && grav != null)) {
                    ret.add(SensorFilter.COMPASS)
                }

                // set barometer
                val sensorManager =
                    AppConfig.getContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
                // A pressure sensor adds the barometer, which also makes the calibration button
                // visible.
                if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null)
                    ret.add(SensorFilter.BARO)

                // FLARM on the device's serial port
                val dev = File("/dev/ttyMT2")
                // The FLARM filter is added only when this device file exists.
                if (dev.exists()) {
                    ret.add(SensorFilter.FLARM)
                }

                // the compass is left out of the defaults
                return HashSet(ret.filter { it != SensorFilter.COMPASS })
            }
        }
    }

    /**
     * Client that connects to host:port over TCP.
     */
    @Serializable
    data class NetworkConnectionTcpConfig(
        val port: Int,
        val host: String,
        override val filters: HashSet<SensorFilter>,
        override val reverseWind: Boolean,
        override val lpWeight: Double
    ) :
        SensorConfig() {
        override fun createFilterConfig(): BaseSensor {
            return TcpSensor(this)
        }

        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            p.setTitle(R.string.sensorTcpClient)

            p.setOnPreferenceClickListener {
                showSettingsDialog(fragment, this, context, it)
                true
            }
            return p
        }

        companion object {
            private fun showSettingsDialog(
                fragment: SensorsFragment,
                config: NetworkConnectionTcpConfig,
                context: Context,
                preference: Preference
            ) {
                val inflater = fragment.layoutInflater
                val view = inflater.inflate(R.layout.sensor_tcp_settings, null)
                val port = view.findViewById<EditText>(R.id.networkPort)
                port.setText(config.port.toString())
                val host = view.findViewById<EditText>(R.id.networkHost)
                // The host text is saved unchanged on Save, even when empty.
                host.setText(config.host)
                val filters = view.findViewById<SensorConfigAllFilters>(R.id.sensor_filters)
                filters.bind(fragment, config)
                val b = AlertDialog.Builder(context)
                b.setTitle(R.string.sensorTcpClient)
                b.setView(view)
                b.setNegativeButton(R.string.dlgCancel) { _, _ -> }
                b.setPositiveButton(R.string.dlgSave) { _, _ ->
                    SensorsFragment.replaceSensor(
                        config,
                        NetworkConnectionTcpConfig(
                            port.text.toString().toIntOrNull() ?: config.port,
                            host.text.toString(),
                            filters.filters,
                            filters.reverseWind,
                            filters.lpWeight
                        )
                    )
                }
                b.show()
            }
        }

        /**
         * Default for a new TCP source: localhost on port 10110.
         */
        constructor() : this(
            10110, "localhost", HashSet(
                SensorFilter.defaultFilter
            ), false, BARO_DEFAULT_LP_FILTER
        )
    }

    /**
     * Bluetooth LE device identified by btAddress; name is only used for display.
     */
    @Serializable
    data class BluetoothLeConfig(
        override val btAddress: String,
        val name: String,
        override val filters: HashSet<SensorFilter>,
        override val reverseWind: Boolean,
        override val lpWeight: Double
    ): BluetoothSensor, SensorConfig() {
        override fun createFilterConfig(): BaseSensor {
            return BluetoothLeSensor(this)
        }

        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            // Devices with an empty name show the generic Bluetooth title instead.
            p.setTitle(name.ifEmpty { context.getString(R.string.sensorBluetooth) })
            p.setOnPreferenceClickListener {
                // Passes p so the dialog can reuse its title.
                showSettingsDialog(fragment, this, context, p)
                true
            }
            return p
        }

        /**
         * Name followed by the address in parentheses.
         */
        fun getDisplayName(): String {
            return "$name ($btAddress)"
        }

        companion object {
            /**
             * Keeps the address and name and replaces only the settings taken from the filter
             * widget.
             */
            private fun applyFilters(config: BluetoothLeConfig, filters: SensorConfigAllFilters, fragment: SensorsFragment) {
                SensorsFragment.replaceSensor(
                    config,
                    BluetoothLeConfig(
                        config.btAddress,
                        config.name,
                        filters.filters,
                        filters.reverseWind,
                        filters.lpWeight
                    )
                )
            }

            private fun showSettingsDialog(
                fragment: SensorsFragment,
                config: BluetoothLeConfig,
                context: Context,
                preference: Preference
            ) {
                val inflater = fragment.layoutInflater
                val view = inflater.inflate(R.layout.sensor_ble_settings, null)

                val filters = view.findViewById<SensorConfigAllFilters>(R.id.sensor_filters)
                filters.bind(fragment, config)
                val description = view.findViewById<TextView>(R.id.detail_description)
                // Shows the connection type together with the address, since the title shows only
                // the name.
                description.text = AppConfig.getContext().resources.getString(R.string.bluetoothLE) + " (" + config.btAddress + ")"

                val b = AlertDialog.Builder(context)
                // Reuses the row title, so the dialog shows the device name or the fallback
                // string.
                b.setTitle(preference.title)
                b.setView(view)
                b.setNegativeButton(R.string.dlgCancel) { _, _ -> }
                b.setPositiveButton(R.string.dlgSave) { _, _ ->
                    applyFilters(config, filters, fragment)
                }
                b.show()
            }

        }
    }

    /**
     * Classic Bluetooth device; it works like the LE config but creates a BluetoothClassicSensor.
     */
    @Serializable
    data class BluetoothConfig(
        override val btAddress: String,
        val name: String,
        override val filters: HashSet<SensorFilter>,
        override val reverseWind: Boolean,
        override val lpWeight: Double
    ): BluetoothSensor, SensorConfig() {
        override fun createFilterConfig(): BaseSensor {
            return BluetoothClassicSensor(this)
        }

        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            p.setTitle(name.ifEmpty { context.getString(R.string.sensorBluetooth) })
            p.setOnPreferenceClickListener {
                showSettingsDialog(fragment, this, context, p)
                true
            }
            return p
        }

        companion object {
            private fun applyFilters(config: BluetoothConfig, filters: SensorConfigAllFilters, fragment: SensorsFragment) {
                SensorsFragment.replaceSensor(
                    config,
                    BluetoothConfig(
                        config.btAddress,
                        config.name,
                        filters.filters,
                        filters.reverseWind,
                        filters.lpWeight
                    )
                )
            }

            private fun showSettingsDialog(
                fragment: SensorsFragment,
                config: BluetoothConfig,
                context: Context,
                preference: Preference
            ) {
                val inflater = fragment.layoutInflater
                // Uses the same layout as the LE dialog; only the description string differs.
                val view = inflater.inflate(R.layout.sensor_ble_settings, null)

                val filters = view.findViewById<SensorConfigAllFilters>(R.id.sensor_filters)
                filters.bind(fragment, config)
                val description = view.findViewById<TextView>(R.id.detail_description)
                description.text = AppConfig.getContext().resources.getString(R.string.bluetooth) + " (" + config.btAddress + ")"

                val b = AlertDialog.Builder(context)
                b.setTitle(preference.title)
                b.setView(view)
                b.setNegativeButton(R.string.dlgCancel) { _, _ -> }
                b.setPositiveButton(R.string.dlgSave) { _, _ ->
                    applyFilters(config, filters, fragment)
                }
                b.show()
            }
        }
    }

    /**
     * XC-Remote button: a plain class, not a data class, with no filters and no settings dialog.
     */
    @Serializable
    class XcTracerButtonConfig(override val btAddress: String) :
        SensorConfig(), BluetoothSensor {
        /**
         * Every instance has the same display name.
         */
        val name = NAME

        /**
         * Empty, so this source gives none of the filter types.
         */
        override val filters = HashSet<SensorFilter>()
        override var reverseWind: Boolean = false
        override val lpWeight: Double = BARO_DEFAULT_LP_FILTER

        /**
         * Mutable and left out of equals and hashCode.
         */
        var supportLongClick = false
        override fun createFilterConfig(): BaseSensor {
            return XcTracerButtonSensor(this)
        }

        override fun createPreference(context: Context, fragment: SensorsFragment): SensorPreference {
            val p = SensorPreference(context, this, fragment)
            p.setTitle(R.string.sensorXcTracerBtn)
            return p
        }

        /**
         * Prints only the address, the one field used for equality.
         */
        override fun toString(): String {
            return "XcTracerButtonConfig(btAddress=$btAddress)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Exact class match is required, so a config of another kind is never equal even if
            // its address matches.
            if (other == null || javaClass != other.javaClass) return false

            other as XcTracerButtonConfig

            // Two button configs with the same address count as the same device.
            return btAddress == other.btAddress
        }

        override fun hashCode(): Int {
            // Follows equals, which uses only btAddress.
            return btAddress.hashCode()
        }

        companion object {
            const val NAME = "XC-Remote"
        }
    }

}
