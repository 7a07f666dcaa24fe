/*
 * Shows and edits the list of sensors. The active connection and each configured SensorConfig
 * appear as SensorPreference rows, and the rows are rebuilt from AppConfig.sensors whenever those
 * settings change. Adding a sensor goes through a type dialog and a permission request, then runs
 * the stored pendingAction, which either appends a config through addSensor or opens the Bluetooth
 * chooser. While the fragment is resumed, a coroutine redraws each row's status, FLARM id and
 * colored filter list from TrackService's sensor hub once a second. A shared-preference listener,
 * registered only between onStart and onStop, keeps the FAI/CIVL compliance line and the list up
 * to date.
 */
package org.sollerel.BelraRo.config.frags

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceCategory

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.config.sensors.BluetoothSensorChooseActivity
import org.sollerel.BelraRo.sensors.SensorCollection
import org.sollerel.BelraRo.sensors.SensorPreference
import org.sollerel.BelraRo.theme.WhiteTheme

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import org.sollerel.BelraRo.TracklogWriter
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.sollerel.BelraRo.sensors.SensorConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SensorsFragment : BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener, CoroutineScope {

    enum class ItemPosition { START, MIDDLE, END, ONE, ZERO }

    lateinit var prefSensorsList: PreferenceCategory
    lateinit var prefSensorsFaiCivlCat: PreferenceCategory
    lateinit var prefSensorsFaiCivlCheck: Preference

    /**
     * Set when a sensor kind is picked, and run only after all requested permissions are granted;
     * it is not cleared after running or after a denial.
     */
    var pendingAction: Runnable? = null

    /**
     * The rows currently in prefSensorsList, kept so that refreshSensorList can remove exactly
     * these before it adds new ones.
     */
    var sensorPreferences: List<SensorPreference> = emptyList()
    /**
     * The once-a-second summary loop: onResume starts it and onPause cancels it.
     */
    var refreshJob: Job? = null

    /**
     * Backs coroutineContext; onDestroy cancels it as a whole, which also ends a refresh loop that
     * is still running.
     */
    val scope: CoroutineScope = MainScope()

    /**
     * Launchers are created in property initializers because registerForActivityResult must be
     * called before the fragment is created. The first denied permission is reported by the part
     * of its name after the last dot, for example BLUETOOTH_SCAN from
     * android.permission.BLUETOOTH_SCAN. Only when no permission is denied does the pending action
     * run and the list get rebuilt.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        val permissionName = permissions.firstNotNullOfOrNull { entry ->
            if (entry.value) null
            else entry.key.substringAfterLast(".")
        }
        if (permissionName == null) {
            pendingAction?.run()
            refreshSensorList()
        } else {
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.configActionRequired)
                .setMessage(getString(R.string.permissionMissing, permissionName))
                .setPositiveButton(R.string.configOK, null)
                .show()
        }
    }
    val importLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            // A cancelled pick or a result without a URI does nothing; otherwise the URI goes to
            // importSensorConfig with the activity as context.
            val uri = it.data?.data ?: return@registerForActivityResult
            importSensorConfig(uri, context = requireActivity())
        }
    }

    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_sensors, rootKey)
        // These lateinit fields must be set before updateFaiCivlState runs, so they are assigned
        // first.
        prefSensorsList = findPreference("_sensorsConnection")!!
        prefSensorsFaiCivlCheck = findPreference("_faicivlcheck")!!
        prefSensorsFaiCivlCat = findPreference("_sensorsFAICompliance")!!
        findPreference<Preference>("_addSensor")!!.setOnPreferenceClickListener {
            // The clicked preference's title becomes the title of the sensor-type dialog.
            chooseSensorType(it.title)
            true
        }
        updateFaiCivlState()
        refreshSensorList()
    }

    override fun onStart() {
        super.onStart()
        // The listener is active only while the fragment is started; the calls below re-read state
        // that may have changed while it was stopped.
        AppConfig.registerListener(this)
        updateFaiCivlState()
        refreshSensorList()
    }

    override fun onStop() {
        AppConfig.unregisterListener(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        updateFaiCivlState()
        // Each resume starts one loop and each pause cancels it, so only one loop runs at a time;
        // running on Main lets the loop set views directly.
        refreshJob = launch(Dispatchers.Main) {
            while (isActive) {
                updateSensorSummaries()
                delay(1000)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        refreshJob?.cancel(null)
    }

    override fun onDestroy() {
        cancel(null)
        super.onDestroy()
    }

    /**
     * Any change refreshes the FAI/CIVL line, but the list is rebuilt only for the sensors and
     * sensorSettings keys.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        updateFaiCivlState()
        when (key) {
            AppConfig.sensors.key, AppConfig.sensorSettings.key -> refreshSensorList()
        }
    }

    fun updateFaiCivlState() {
        // The category is visible by default and hidden only when recording is not allowed and a
        // Digifly sensor is configured.
        this.prefSensorsFaiCivlCat.setVisible(true)
        if (TracklogWriter.isRecordingAllowed()) {
            this.prefSensorsFaiCivlCheck.summary = "\u2714 ${resources.getString(R.string.prefFAIComplianceCheckBoxPositive)}"
        } else {
            this.prefSensorsFaiCivlCheck.summary = "\u2718 ${resources.getString(R.string.prefFAIComplianceCheckBoxNegative)}"
            val sensors = AppConfig.sensors.get()
            if (sensors.hasDigiflySensor()) {
                this.prefSensorsFaiCivlCat.setVisible(false)
                return
            }
        }
    }

    /**
     * The kinds of sensor that can be added; the one chosen is added (a Bluetooth device is chosen
     * among the paired ones) once the permissions that it needs are granted.
     */
    fun chooseSensorType(title: CharSequence?) {
        // The order matters: index 1 is Bluetooth, and the permission choice below tests for that
        // index.
        val kinds = listOf(
            R.string.sensorInternalSensors to Runnable { addSensor(SensorConfig.InternalDeviceConfig()) },
            R.string.sensorBluetooth to Runnable { startActivity(Intent(requireContext(), BluetoothSensorChooseActivity::class.java)) },
            R.string.sensorUsb to Runnable { addSensor(SensorConfig.UsbConfig()) },
            R.string.sensorUdpServer to Runnable { addSensor(SensorConfig.NetworkConnectionUdpConfig()) },
            R.string.sensorTcpClient to Runnable { addSensor(SensorConfig.NetworkConnectionTcpConfig()) }
        )
        AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setItems(kinds.map { getString(it.first) }.toTypedArray()) { _, which ->
                pendingAction = kinds[which].second
                // Bluetooth on API 31 or later also needs BLUETOOTH_SCAN and BLUETOOTH_CONNECT;
                // every other kind, and Bluetooth on older versions, asks only for fine location.
                val permissions = if (which == 1 && Build.VERSION.SDK_INT >= 31)
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                permissionLauncher.launch(permissions)
            }
            .show()
    }

    fun refreshSensorList() {
        // The previous rows are removed by reference before fresh ones are added, so rows are not
        // doubled.
        for (tp in sensorPreferences) {
            prefSensorsList.removePreference(tp)
        }
        // This part is empty when there is no service, hub or active connection; when present, its
        // row comes before the configured sensors.
        val external = TrackService.instance?.sensorHub?.activeConnection?.let { connection ->
            listOf(connection.sensor.createPreference(requireContext(), this))
        }.orEmpty()
        val predefined = AppConfig.sensors
            .get()
            .sensors
            .map { it.createPreference(requireContext(), this) }
        sensorPreferences = external + predefined
        for (t in sensorPreferences) {
            prefSensorsList.addPreference(t)
        }
        // Fills the summaries at once instead of waiting for the next tick of the loop.
        updateSensorSummaries()
    }

    fun updateSensorSummaries() {
        sensorPreferences.forEach { p ->
            val ctx = p.context
            val sensor = p.sensor
            // A row keeps its current summary when the service, its hub or the sensor's state is
            // missing; return@forEach skips only that row.
            val service = TrackService.instance ?: return@forEach
            val hub = service.sensorHub ?: return@forEach
            val card = hub.stateOf(sensor) ?: return@forEach
            val info = card.status
            val flarmId = info.flarmId
            // The FLARM id line is appended only when the status has one.
            p.summary = card.describe() +
                if (flarmId != null) "\n${ctx.resources.getString(R.string.sensorsFanetFlarmId)}: $flarmId" else ""
            p.connectedView?.setTextColor(if (info.connected) WhiteTheme.colorOk else WhiteTheme.colorError)
            p.sensorFiltersView?.run {
                val ssb = SpannableStringBuilder()
                val supported = ctx.resources
                    .getStringArray(R.array.sensorFilterTypes)
                    .map { it.replace("/", "\u200D/\u200D") }
                // Filters are drawn in sorted order, and each name is looked up by ordinal, so the
                // sensorFilterTypes array must list names in the enum's order.
                sensor.filters().sorted().forEach { filter ->
                    val text = supported[filter.ordinal]
                    // Active, failed, pending and unused filters each get their own color.
                    val color = when {
                        // The first match wins: active beats failed, and failed beats pending.
                        info.filters.active.containsKey(filter) -> WhiteTheme.colorOk
                        filter in info.failed -> WhiteTheme.colorError
                        info.pending.containsKey(filter) -> Color.BLACK
                        else -> Color.LTGRAY
                    }
                    val foregroundSpan = ForegroundColorSpan(color)
                    val start = ssb.length
                    // Only gray, unused filters stay at regular weight; the trailing space falls
                    // inside both spans.
                    if (color != Color.LTGRAY) {
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        val boldStart = ssb.length
                        ssb.append("$text ")
                        ssb.setSpan(boldSpan, boldStart, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    } else {
                        ssb.append("$text ")
                    }
                    // The color span runs from where this filter's text starts to the current end,
                    // so each filter gets its own color.
                    ssb.setSpan(foregroundSpan, start, ssb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // The whole filter text is replaced on every tick.
                text = ssb
            }
        }
    }

    companion object {
        @JvmStatic
        fun addSensor(sensor: SensorConfig) {
            // Appends the sensor unless an equal config is already stored, so picking a duplicate
            // leaves the list unchanged.
            val key = AppConfig.sensors
            val sensors = key.get().sensors
            if (!sensors.contains(sensor)) {
                key.set(SensorCollection(sensors + listOf(sensor)), false)
            }
        }

        @JvmStatic
        fun replaceSensor(old: SensorConfig, new: SensorConfig) {
            val key = AppConfig.sensors
            val sensors = key.get().sensors
            // Example: for [A, B, C], replacing B gives take(1) [A] + [new] + drop(2) [C] = [A,
            // new, C]; if old is not in the list, the settings stay untouched.
            val i = sensors.indexOf(old)
            if (i == -1) return
            val newSensors = sensors.take(i) + listOf(new) + sensors.drop(i + 1)
            key.set(SensorCollection(newSensors), false)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

}
