/*
 * Runs a SerialPortReader on its own thread while this holder is FixProcessor's track listener,
 * and forwards each GPS fix to the reader's line parser as a status report. start3 and stop are
 * synchronized and work as a pair: start3 calls PowerManagerUtils.open and starts the thread only
 * when none is running, and stop interrupts the thread, clears the listener and calls
 * PowerManagerUtils.close.
 */
package org.sollerel.BelraRo

import android.content.Context
import android.os.PowerManager

import android_serialport_api.PowerManagerUtils

import org.sollerel.BelraRo.info.FixProcessor

class WakeLockHolder(context: Context, @JvmField val info: FixProcessor) : LocationListener {

    val powerManager: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    var worker: SerialPortReader? = null
    var thread: Thread? = null

    /**
     * Starts the reader thread and registers this holder as the track listener.
     */
    @Synchronized
    fun start3(): Boolean {
        // When a thread already exists, this returns false and changes nothing, so repeated calls
        // start only one thread.
        if (thread == null) {
            PowerManagerUtils.open(powerManager, 2)

            worker = SerialPortReader(this)
            thread = Thread(worker)
            thread!!.start()
            info.trackListener = this
            return true
        }
        return false
    }

    /**
     * Stops the reader thread and unregisters this holder as the track listener.
     */
    @Synchronized
    fun stop() {
        if (thread != null) {
            // Interrupt only signals the thread; stop doesn't wait for it to end.
            thread!!.interrupt()
            thread = null
            info.trackListener = null
            PowerManagerUtils.close(powerManager, 2)
        }
    }

    @Synchronized
    override fun onGpsData(location: SensorsLocation) {
        if (worker != null) {
            // If the reader has no line parser yet, the fix is dropped.
            worker!!.lineParser?.sendStatusReport(location)
        }
    }
}
