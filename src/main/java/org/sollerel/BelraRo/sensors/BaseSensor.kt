/*
 * Each configured sensor type has a subclass of BaseSensor that opens its source in start and
 * closes it in stop. Each subclass holds what it opened in a field, so stop can release it, and
 * clears that field afterwards. All subclasses feed the shared flight model taken from
 * TrackService when they are constructed. The network sensors run a DispatchTask thread, the
 * Bluetooth LE ones post a scan and connect step to their connection's handler, and the internal
 * one starts only the parts its filters ask for. GpsRolloverDialog just opens the rollover
 * correction screen.
 */
package org.sollerel.BelraRo.sensors

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import org.sollerel.BelraRo.BaroListener
import org.sollerel.BelraRo.BleConnection
import org.sollerel.BelraRo.BleScanner
import org.sollerel.BelraRo.BleSession
import org.sollerel.BelraRo.BluetoothReader
import org.sollerel.BelraRo.CompassSensorListener
import org.sollerel.BelraRo.DispatchRunnable
import org.sollerel.BelraRo.IGCReplayGPS
import org.sollerel.BelraRo.PendingState
import org.sollerel.BelraRo.TrackService
import org.sollerel.BelraRo.UsbSerialManager
import org.sollerel.BelraRo.config.GpsRolloverActivity
import org.sollerel.BelraRo.info.ConnectionType
import org.sollerel.BelraRo.info.FixProcessor
import belraro.dispatch.DispatchTask

/**
 * The running form of a configured sensor (SensorConfig.createFilterConfig): start() opens the
 * device or source and feeds the flight model, stop() closes it.
 */
abstract class BaseSensor(open val config: SensorConfig) {
    /** The flight model the sensor feeds (a field: the Java readers, e.g. DispatchTask, read sensor.info). */
    @JvmField
    val info: FixProcessor = TrackService.fixProcessor
    abstract fun start(ctx: Context)
    abstract fun stop(ctx: Context)
}

class UsbSensor(override val config: SensorConfig.UsbConfig) : BaseSensor(config) {
    var manager: UsbSerialManager? = null
    override fun start(ctx: Context) {
        // The baud rate from the config is set on the manager before it is registered.
        manager = UsbSerialManager(ctx, info).also { it.baudRate = config.usbBaudRate; it.register(ctx) }
    }
    override fun stop(ctx: Context) {
        manager?.unregister(ctx)
        manager = null
    }
}

class UdpSensor(override val config: SensorConfig.NetworkConnectionUdpConfig) : BaseSensor(config) {
    /**
     * Built once per sensor and tagged with this link's connection type. It is a field so that
     * Java code can read it directly.
     */
    @JvmField
    val parser = PendingState(info, ConnectionType.TYPE_NETWORK)
    var thread: Thread? = null
    override fun start(ctx: Context) {
        // Each start runs a new thread with a DispatchTask for this sensor. stop only sets the
        // thread's interrupt flag, and the thread ends when the task reacts to it.
        thread = Thread(DispatchTask(this)).also { it.start() }
    }
    override fun stop(ctx: Context) {
        thread?.interrupt()
        thread = null
    }
}

class TcpSensor(override val config: SensorConfig.NetworkConnectionTcpConfig) : BaseSensor(config) {
    @JvmField
    val parser = PendingState(info, ConnectionType.TYPE_NETWORK_TCP)
    var thread: Thread? = null
    override fun start(ctx: Context) {
        thread = Thread(DispatchTask(this)).also { it.start() }
    }
    override fun stop(ctx: Context) {
        thread?.interrupt()
        thread = null
    }
}

class InternalSensor(override val config: SensorConfig.InternalDeviceConfig) : BaseSensor(config) {
    var baro: BaroListener? = null
    var compass: CompassSensorListener? = null
    override fun start(ctx: Context) {
        val service = TrackService.instance
        // The location source belongs to TrackService and is started only when a service instance
        // exists. stop calls its stop whether or not this sensor started it.
        if (SensorFilter.GPS in config.filters && service != null) TrackService.locationSource.start(service)
        if (SensorFilter.BARO in config.filters) baro = BaroListener(ctx, info).also { it.start(ctx) }
        if (SensorFilter.COMPASS in config.filters) compass = CompassSensorListener(ctx, info).also { it.startListening() }
    }
    override fun stop(ctx: Context) {
        TrackService.locationSource.stop()
        baro?.stop(ctx)
        baro = null
        // CompassSensorListener is a SensorEventListener, so it is unregistered from the system
        // sensor manager.
        compass?.let { (ctx.getSystemService(Context.SENSOR_SERVICE) as android.hardware.SensorManager).unregisterListener(it) }
        compass = null
    }
}

class IgcReplaySensor(override val config: SensorConfig.IgcReplayConfig) : BaseSensor(config) {
    var replay: IGCReplayGPS? = null
    override fun start(ctx: Context) {
        replay = IGCReplayGPS(ctx, config.filename).also { it.start2() }
    }
    override fun stop(ctx: Context) {
        replay?.stop()
        replay = null
    }
}

class BluetoothClassicSensor(override val config: SensorConfig.BluetoothConfig) : BaseSensor(config) {
    var reader: BluetoothReader? = null
    var thread: Thread? = null
    override fun start(ctx: Context) {
        // Without a Bluetooth adapter, start returns with its fields still null, and stop then has
        // nothing to close.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        reader = BluetoothReader(adapter.getRemoteDevice(config.btAddress), info)
        thread = Thread(reader).also { it.start() }
    }
    override fun stop(ctx: Context) {
        // Both the reader's running flag and the thread's interrupt flag are set, and then the
        // references are dropped.
        reader?.running = false
        thread?.interrupt()
        reader = null
        thread = null
    }
}

class BluetoothLeSensor(override val config: SensorConfig.BluetoothLeConfig) : BaseSensor(config) {
    var connection: BleConnection? = null
    override fun start(ctx: Context) {
        // The BleSession is both the connection's session and the scanner's GATT callback, so that
        // scan results and GATT events end up in the same session.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        val c = BleConnection(ctx, info)
        val session = BleSession(c, info)
        c.session = session
        c.scanner = BleScanner(ctx, c, adapter.getRemoteDevice(config.btAddress)).also { it.gattCallback = session }
        connection = c
        // scan for the device, then connect (DispatchRunnable case 0)
        c.handler.post(DispatchRunnable(0, c))
    }
    override fun stop(ctx: Context) {
        connection?.shutdown()
        connection = null
    }
}

/** The XC Tracer button: a BLE device whose key presses arrive as NMEA-like lines. */
class XcTracerButtonSensor(override val config: SensorConfig.XcTracerButtonConfig) : BaseSensor(config) {
    var connection: BleConnection? = null
    override fun start(ctx: Context) {
        // Wired the same way as BluetoothLeSensor: a session on the connection, a scanner for the
        // configured address, and step 0 posted to the connection's handler.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
        val c = BleConnection(ctx, info)
        val session = BleSession(c, info)
        c.session = session
        c.scanner = BleScanner(ctx, c, adapter.getRemoteDevice(config.btAddress)).also { it.gattCallback = session }
        connection = c
        c.handler.post(DispatchRunnable(0, c))
    }
    override fun stop(ctx: Context) {
        connection?.shutdown()
        connection = null
    }
}

/** Opens the GPS rollover (week number) correction screen. */
object GpsRolloverDialog {
    fun show(context: Context) {
        context.startActivity(Intent(context, GpsRolloverActivity::class.java))
    }
}
