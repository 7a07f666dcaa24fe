package org.sollerel.BelraRo.sensors

import android.content.Context
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.info.ConnectionType
import org.sollerel.BelraRo.info.SensorStates

/**
 * The sensors of a running flight: starts the running form (BaseSensor) of every configured
 * sensor (AppConfig.sensors) and of one connection made outside that list (activeConnection,
 * e.g. an IGC replay), stops them, and tells the sensors screen the state of each
 * (stateOf: link state from the flight model's SensorStates, what each filter gives).
 * TrackService holds it as sensorHub while tracking runs.
 */
class SensorHub(val context: Context) {

    /** A sensor started outside the configured list. */
    class Connection(val sensor: SensorConfig, val running: BaseSensor)

    /** What each filter of a sensor does now: active (since when, ms), failed, pending (since when, ms). */
    class FilterStates(val active: Map<SensorFilter, Long>)

    /**
     * state 0 with batteryPct -1 marks a sensor that does not run.
     */
    class SensorStatus(
        val connected: Boolean,
        val flarmId: String?,
        val filters: FilterStates,
        val failed: Set<SensorFilter>,
        val pending: Map<SensorFilter, Long>,
        /** SensorStates.UNAVAILABLE/CONNECTING/CONNECTED/FAILED, 0 when the sensor does not run. */
        val state: Int,
        val batteryPct: Int
    )

    /** The state of one sensor, as its row in the sensors screen shows it. */
    inner class SensorCard(val sensor: SensorConfig, val running: BaseSensor?, val status: SensorStatus) {
        fun describe(): String {
            val res = context.resources
            val text = when (status.state) {
                SensorStates.CONNECTED -> res.getString(R.string.sensorStateConnected)
                SensorStates.CONNECTING -> res.getString(R.string.sensorStateConnecting)
                SensorStates.FAILED -> res.getString(R.string.sensorStateFailed)
                SensorStates.UNAVAILABLE -> res.getString(R.string.sensorStateUnavailable)
                else -> res.getString(R.string.sensorStateNotRunning)
            }
            // A negative batteryPct means no battery reading, and the battery text is then left
            // out.
            return if (status.batteryPct >= 0) text + ", " + res.getString(R.string.sensorStateBattery, status.batteryPct) else text
        }
    }

    private val running = LinkedHashMap<SensorConfig, BaseSensor>()
    private val since = HashMap<SensorConfig, Long>()

    var activeConnection: Connection? = null
        private set

    /** Starts the running form of each configured sensor. */
    @Synchronized
    fun start(sensors: Iterable<SensorConfig>) {
        for (config in sensors) {
            // A config already running is not started again, which makes start safe to repeat with
            // the same list.
            if (running.containsKey(config)) continue
            val sensor = config.createFilterConfig()
            // The sensor is recorded only after start returns. If start throws, the configs
            // already handled stay running.
            sensor.start(context)
            running[config] = sensor
            since[config] = System.currentTimeMillis()
        }
    }

    /** Starts a sensor that is not in the configured list (replacing the previous such one). */
    @Synchronized
    fun connect(config: SensorConfig) {
        // The previous outside connection is stopped before the new one starts.
        disconnect()
        val sensor = config.createFilterConfig()
        sensor.start(context)
        activeConnection = Connection(config, sensor)
        // since is shared with the configured sensors. Disconnecting a config that is also in
        // running drops its start time, and stateOf then gives 0.
        since[config] = System.currentTimeMillis()
    }

    @Synchronized
    fun disconnect() {
        activeConnection?.let {
            it.running.stop(context)
            since.remove(it.sensor)
        }
        activeConnection = null
    }

    /** Stops every sensor. */
    @Synchronized
    fun stop() {
        disconnect()
        for (sensor in running.values) sensor.stop(context)
        running.clear()
        since.clear()
    }

    /** Stops the sensors no longer configured and starts the new ones. */
    @Synchronized
    fun update(sensors: Iterable<SensorConfig>) {
        // Configs still wanted keep running untouched. A changed config that is unequal to its old
        // form counts as gone plus new and is restarted.
        val wanted = sensors.toSet()
        val gone = running.keys.filter { it !in wanted }
        for (config in gone) {
            running.remove(config)?.stop(context)
            since.remove(config)
        }
        start(wanted)
    }

    @Synchronized
    fun stateOf(sensor: SensorConfig): SensorCard? {
        // The configured list wins over the outside connection for the same config.
        val base = running[sensor] ?: activeConnection?.takeIf { it.sensor == sensor }?.running
        val started = since[sensor] ?: 0L
        val service = TrackService.instance
        // a sensor runs when the hub started it or when the tracking service runs its source itself
        val runsInService = service != null && service.isActive && when (sensor) {
            is SensorConfig.InternalDeviceConfig -> true
            is SensorConfig.IgcReplayConfig -> service.igcReplay != null
            else -> connectionType(sensor)?.let { TrackService.fixProcessor?.cache?.get(it) } != null
        }
        if (base == null && !runsInService) {
            // Neither the hub nor the service runs it, so it is reported as not running, with no
            // filters and no battery.
            return SensorCard(sensor, null, SensorStatus(false, null, FilterStates(emptyMap()), emptySet(), emptyMap(), 0, -1))
        }
        val active = HashMap<SensorFilter, Long>()
        val pending = HashMap<SensorFilter, Long>()
        val failed = HashSet<SensorFilter>()
        val type = connectionType(sensor)
        if (type == null) {
            // the device's own sensors and the replay: each filter by its own source
            val info = TrackService.fixProcessor
            for (filter in sensor.filters()) {
                // The first matching branch wins. A hub-started InternalSensor is judged by its
                // own listeners before the service's ones.
                val on = when {
                    sensor is SensorConfig.InternalDeviceConfig && filter == SensorFilter.GPS -> info != null && info.gpsState == 4
                    base is InternalSensor && filter == SensorFilter.BARO -> base.baro != null
                    base is InternalSensor && filter == SensorFilter.COMPASS -> base.compass != null
                    sensor is SensorConfig.InternalDeviceConfig && filter == SensorFilter.BARO -> service?.baroListener != null
                    sensor is SensorConfig.InternalDeviceConfig && filter == SensorFilter.COMPASS -> TrackService.compassListener != null
                    base is IgcReplaySensor -> base.replay != null
                    sensor is SensorConfig.IgcReplayConfig -> service?.igcReplay != null
                    else -> false
                }
                if (on) active[filter] = started else pending[filter] = started
            }
            // These sources are never reported FAILED: any active filter means CONNECTED,
            // otherwise CONNECTING.
            val connected = active.isNotEmpty()
            return SensorCard(sensor, base, SensorStatus(connected, null, FilterStates(active), failed, pending,
                if (connected) SensorStates.CONNECTED else SensorStates.CONNECTING, -1))
        }
        val link = TrackService.fixProcessor?.cache?.get(type)
        // Before the flight model has an entry for this link, the sensor counts as connecting and
        // all its filters as pending.
        val state = link?.state ?: SensorStates.CONNECTING
        for (filter in sensor.filters()) {
            when (state) {
                SensorStates.CONNECTED -> active[filter] = started
                SensorStates.FAILED, SensorStates.UNAVAILABLE -> failed.add(filter)
                else -> pending[filter] = started
            }
        }
        return SensorCard(sensor, base, SensorStatus(state == SensorStates.CONNECTED, link?.flarmRadioId,
            FilterStates(active), failed, pending, state, link?.batteryPct ?: -1))
    }

    companion object {
        private var current: SensorHub? = null

        /**
         * The hub of the running tracking service: the one it holds when it starts sensors through
         * a hub, else one that reports the states of the sources the service runs itself.
         */
        @JvmStatic
        @Synchronized
        fun of(service: TrackService): SensorHub {
            val hub = current
            // The hub is reused only for the same application context. Otherwise a new one
            // replaces it as current.
            if (hub != null && hub.context == service.applicationContext) return hub
            return SensorHub(service.applicationContext).also { current = it }
        }

        /** The link of the flight model's SensorStates that a configured sensor reports on, null for the device's own sensors. */
        @JvmStatic
        fun connectionType(sensor: SensorConfig): ConnectionType? = when (sensor) {
            is SensorConfig.UsbConfig -> ConnectionType.TYPE_USB
            is SensorConfig.NetworkConnectionUdpConfig -> ConnectionType.TYPE_NETWORK
            is SensorConfig.NetworkConnectionTcpConfig -> ConnectionType.TYPE_NETWORK_TCP
            is SensorConfig.BluetoothConfig, is SensorConfig.BluetoothLeConfig,
            is SensorConfig.XcTracerButtonConfig -> ConnectionType.TYPE_BLUETOOTH
            else -> null
        }
    }
}
