/*
 * Turns the Android GATT callbacks for one BleDevice into state changes and tasks posted to that
 * device's handlers. Each callback checks that the gatt belongs to the device the BleDevice
 * currently holds, and logs and drops it if not. On connect, the device either requests an MTU or
 * discovers services. An MTU change also discovers services, and service discovery either writes
 * the pairing characteristic or posts a ContinueConnectTask. That pairing write's ack continues
 * the connect, and a successful CCC descriptor write marks the device connected. Notifications,
 * reads, battery levels, RSSI and write acks become tasks, and pending listener lists are drained
 * under their own locks.
 */
package com.zalrafen.evskit.android.internal.communication

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile

import androidx.annotation.Keep

import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

import unnamed.BatteryPercentTask
import unnamed.BleDevice
import unnamed.BleError
import unnamed.CompleteWriteTask
import unnamed.ConnectionState
import unnamed.ContinueConnectTask
import unnamed.Logger
import unnamed.LoggerRegistry
import unnamed.NotifyTask
import unnamed.OnBatteryReadListener
import unnamed.OnRssiListener
import unnamed.PendingCallbackHolder
import unnamed.PostWriteDelayTask
import unnamed.RssiTask
import unnamed.SetConnectionIntervalTask
import unnamed.WriteResult

/**
 * Log tag shared by every message in this file.
 */
private const val TAG = "BleDevice"

/**
 * The getter re-reads the registry on every access, so a logger installed later is picked up. When
 * it is null, every logger?. call here does nothing.
 */
private val logger: Logger?
    get() = LoggerRegistry.getInstance().logger

/**
 * Bound to one BleDevice for its whole life, it reads and writes that device's fields directly.
 * Listener-facing work goes to bleDevice.callbackHandler and write and connect steps go to
 * bleDevice.handler.
 */
internal class BleDeviceGattCallbackClosure(private val bleDevice: BleDevice) : BluetoothGattCallback() {
    companion object {
        /**
         * Used in onConnectionStateChange as the "ok" value for both the incoming status and the
         * local requestMtu or discoverServices result.
         */
        const val DEFAULT_STATUS: Int = BluetoothGatt.GATT_SUCCESS
    }

    /**
     * The two-argument legacy overload at the end of the class forwards here with a clone of
     * characteristic.value, so both paths post a NotifyTask with an array no one else writes to.
     */
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) {
        // A null device means the BleDevice no longer holds a device, so callbacks that arrive
        // late are ignored.
        if (bleDevice.device == null) {
            logger?.v(TAG, "onCharacteristicChanged - skipping")
            return
        }
        // Matches by BluetoothDevice equality. A gatt for another device is logged and dropped,
        // and every callback below repeats this guard.
        if (gatt.device != bleDevice.device) {
            logger?.w(
                TAG, "onCharacteristicChanged - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt.device?.name}"
            )
            return
        }
        // The timestamp is taken on arrival, before posting, so it records when the value was
        // received, not when the handler runs the task.
        val timestamp: Long = System.currentTimeMillis()
        bleDevice.callbackHandler.post(
            NotifyTask(
                bleDevice,
                characteristic.service.uuid,
                characteristic.uuid,
                timestamp,
                value,
                0
            )
        )
    }

    /**
     * Battery-level reads go to the waiting battery listeners, and reads of any other
     * characteristic are delivered as a NotifyTask, like a notification.
     */
    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        super.onCharacteristicRead(gatt, characteristic, status)

        // A read with no value is dropped whatever its status, so a non-battery read is never
        // forwarded without bytes.
        if (bleDevice.device == null || characteristic == null || characteristic.value == null) {
            logger?.v(TAG, "onCharacteristicRead - skipping")
            return
        }
        if (gatt?.device != bleDevice.device) {
            logger?.w(
                TAG, "onCharacteristicRead - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt?.device?.name}"
            )
            return
        }
        // On a failed battery read only an error is logged, and pendingBatteryCallbacks keeps its
        // entries for a later read.
        if (characteristic.uuid == BleDevice.BATTERY_LEVEL_UUID) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // New battery percent read
                val level: Int? = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
                logger?.i(TAG, "${bleDevice.device?.name} Battery percent read $level%")
                if (null != level) {
                    // Listeners are copied and cleared under the list's lock, so each is answered
                    // by one read only. A request added after the clear waits for the next read.
                    val batteryList = ArrayList<PendingCallbackHolder<OnBatteryReadListener>>()
                    synchronized(bleDevice.pendingBatteryCallbacks) {
                        batteryList.addAll(bleDevice.pendingBatteryCallbacks)
                        bleDevice.pendingBatteryCallbacks.clear()
                    }
                    bleDevice.callbackHandler
                        .post(BatteryPercentTask(batteryList, 9, level))
                }
            } else {
                logger?.e(TAG, "${bleDevice.device?.name} Battery percent read error $status")
            }
        } else {
            // copyOf takes a snapshot, so a later read into the same characteristic object cannot
            // change the bytes already queued.
            val timestamp: Long = System.currentTimeMillis()
            bleDevice.callbackHandler.post(
                NotifyTask(
                    bleDevice, characteristic.service.uuid, characteristic.uuid,
                    timestamp, characteristic.value.copyOf(), 1
                )
            )
        }
    }

    /**
     * Write acks take one of two paths: the normal write pipeline, or the pairing handshake while
     * waitForFirstWriteAck is set.
     */
    override fun onCharacteristicWrite(
        gatt: BluetoothGatt?,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        // Write completion and connect tasks go to bleDevice.handler, not callbackHandler.
        val handler = bleDevice.handler
        if (bleDevice.device == null) {
            logger?.v(TAG, "onCharacteristicWrite - skipping")
            return
        }
        if (gatt?.device != bleDevice.device) {
            logger?.w(
                TAG, "onCharacteristicWrite - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt?.device?.name}"
            )
            return
        }
        if (!bleDevice.waitForFirstWriteAck) {
            // The same AtomicReference object is handed to PostWriteDelayTask, and it stays 0
            // unless pacing applies below.
            val delay = AtomicReference<Long?>(0L)
            // When no write is current, the provider is null, the delay stays 0, and
            // CompleteWriteTask is posted with null.
            val writeProvider = bleDevice.takeCurrentWrite(false)
            if (writeProvider != null) {
                val currentWrite = writeProvider.provider
                if (bleDevice.debugLogging) logger?.v(
                    TAG,
                    "onCharacteristicWriteCompleted: handling sendProviderCurrent $currentWrite"
                )
                // Pacing applies only with a positive writeDelayMs and attempts equal to
                // writeCounter. For example, latency 2 and writeDelayMs 10 give a required wait of
                // 30 ms. If 12 ms have passed since the write's timestamp, the delay is 18 ms;
                // after 40 ms it would be -10, clamped to 0.
                if (bleDevice.writeDelayMs > 0 && writeProvider.attempts == bleDevice.writeCounter) {
                    val waited = System.currentTimeMillis() - writeProvider.timestamp
                    val requiredWait = (bleDevice.latency + 1) * bleDevice.writeDelayMs
                    delay.set(requiredWait - waited)
                    if (delay.get()!! < 0) delay.set(0L)

                    // attempts is reset to 0 once the pacing delay has been worked out for this
                    // write.
                    writeProvider.attempts = 0
                }
                // A failed status is reported through notifyWriteResult, but the code still goes
                // on to post a completion or delay task below.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    logger?.e(TAG, "CB ERR")
                    bleDevice.notifyWriteResult(currentWrite, WriteResult.Failed)
                }
            } else {
                if (bleDevice.debugLogging) logger?.v(
                    TAG,
                    "onCharacteristicWriteCompleted: NOT sendProviderCurrent"
                )
            }
            // Only a delay above 1 ms is deferred, so values of 0 and 1 both complete at once
            // through CompleteWriteTask.
            if (delay.get()!! > 1) {
                if (bleDevice.debugLogging) logger?.v(
                    TAG,
                    "onCharacteristicWriteCompleted: before postDelayed ${delay.get()}"
                )
                handler.postDelayed(
                    PostWriteDelayTask(bleDevice, delay, writeProvider, 6),
                    delay.get()!!
                )
            } else {
                if (bleDevice.debugLogging) logger?.v(
                    TAG,
                    "onCharacteristicWriteCompleted: before post"
                )
                handler.post(CompleteWriteTask(bleDevice, writeProvider, 1))
            }
        } else {
            // While waiting for the first ack, only acks from this fixed UUID or from
            // bleDevice.characteristicUuid count. Any other ack is only logged.
            if (characteristic.uuid == UUID.fromString("00004545-45e9-f9aa-514b-fa5349b08e50") ||
                characteristic.uuid == bleDevice.characteristicUuid
            ) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    logger?.e(TAG, "onCharacteristicWriteCompleted: pairing write failed with status:$status")
                    bleDevice.fail(false, BleError.FailedPairing, "write to pairing characteristic failed with status:$status")
                } else {
                    logger?.i(TAG, "onCharacteristicWriteCompleted: continue connected logic")
                    // The pairing write was acknowledged, so the connect sequence resumes on
                    // handler.
                    handler.post(ContinueConnectTask(bleDevice, 4))
                }
            } else {
                logger?.w(
                    TAG, "onCharacteristicWriteCompleted: waitForFirstWriteAck - " +
                            "skipping write ack from ${characteristic.uuid}"
                )
            }
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        var result: Int

        // requestedMtu is read once, before the guards, and that value is used for both the check
        // and the request.
        val requestedMtuValue = bleDevice.requestedMtu
        val device = bleDevice.device
        if (device == null) {
            logger?.i(
                TAG,
                "onConnectionStateChange - skipping, device was removed - gatt status=" +
                        "$status newState=$newState"
            )
            return
        }
        if (gatt?.device != device) {
            logger?.w(
                TAG, "onConnectionStateChange - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt?.device?.name}"
            )
            return
        }
        logger?.i(TAG, "onConnectionStateChange - gatt status=$status newState=$newState")

        // Any non-success status, or a plain disconnect, ends the connection. Status 31 during
        // pairing fails with FailedPairing and false; every other case calls fail(true).
        if (status != DEFAULT_STATUS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (status == 31 && bleDevice.pairing) {
                logger?.w(
                    TAG,
                    "disconnected by gatt during pair | ${bleDevice.device?.name}," +
                            "${bleDevice.device?.address} | status=$status | newState=$newState"
                )
                bleDevice.fail(false, BleError.FailedPairing, "pair error")
            } else {
                logger?.w(
                    TAG,
                    "disconnected by gatt | ${bleDevice.device?.name}," +
                            "${bleDevice.device?.address} | status=$status | newState=$newState"
                )
                bleDevice.fail(true)
            }
        } else {
            // Only STATE_CONNECTED with a success status acts; other states with a success status
            // are ignored.
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // with a requested MTU, services are discovered once the MTU has changed
                    if (requestedMtuValue != null && requestedMtuValue > 0) {
                        logger?.i(TAG, "requestMtu $requestedMtuValue")
                        // With a null gatt the call gives null, not false, so the result stays
                        // DEFAULT_STATUS and no failure is raised.
                        result = if (gatt?.requestMtu(requestedMtuValue) == false) {
                            BluetoothGatt.GATT_FAILURE
                        } else {
                            DEFAULT_STATUS
                        }
                        if (result != DEFAULT_STATUS) {
                            logger?.e(TAG, "requestMtu $requestedMtuValue FAILED")
                            bleDevice.fail(false, BleError.GeneralError, "failed requesting mtu $requestedMtuValue")
                        }
                    } else {
                        // Without an MTU request, onServicesDiscovered takes over once discovery
                        // ends.
                        logger?.i(TAG, "discoverServices")
                        result = if (gatt?.discoverServices() == false) {
                            BluetoothGatt.GATT_FAILURE
                        } else {
                            DEFAULT_STATUS
                        }
                        if (result != DEFAULT_STATUS) {
                            logger?.e(TAG, "discoverServices failed")
                            bleDevice.fail(false, BleError.GeneralError, "failed discovering services")
                        }
                    }
                }
            }
        }
    }

    @Keep
    fun onConnectionUpdated(gatt: BluetoothGatt, interval: Int, latency: Int, timeout: Int, status: Int) {
        logger?.i(TAG, buildString {
            append("onConnectionUpdated: interval=")
            append(interval * 1.25) // (interval * 1.25 ms)
            append(" ms, timeout=")
            // The timeout is in 10 ms units. For example, interval 24 logs 30.0 ms and timeout 500
            // logs 5000 ms.
            append(10 * timeout)
            append(" ms, latency=")
            append(latency)
            append(", status=")
            append(status)
        })
        // Unlike the other callbacks, the values are logged before the device check.
        if (gatt.device != bleDevice.device) {
            logger?.w(
                TAG, "onConnectionUpdated - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt.device?.name}"
            )
            return
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The stored latency feeds the (latency + 1) * writeDelayMs pacing in
            // onCharacteristicWrite.
            bleDevice.latency = latency
            // toInt truncates, so interval 7 gives 8.75 ms and becomes 8.
            val targetInterval: Int = (interval * 1.25).toInt()
            // No task is posted when the handler's looper thread has ended.
            if (bleDevice.handler.looper.thread.isAlive) {
                bleDevice.handler.post(
                    SetConnectionIntervalTask(
                        targetInterval,
                        bleDevice,
                        true,
                    )
                )
            }
        }
    }

    /**
     * After the status and device checks, nothing further happens with the value.
     */
    override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int, value: ByteArray) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger?.e(
                TAG,
                "onDescriptorRead: failed reading descriptor ${bleDevice.device?.name}, uuid:${descriptor.uuid}"
            )
            return
        }
        if (gatt.device != bleDevice.device) {
            logger?.w(
                TAG,
                "onDescriptorRead - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt.device?.name}"
            )
            return
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        super.onDescriptorWrite(gatt, descriptor, status)
        if (gatt?.device != bleDevice.device) {
            logger?.w(
                TAG,
                "onDescriptorWrite - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt?.device?.name}"
            )
            return
        }
        logger?.i(
            TAG,
            "onDescriptorWrite: device:${bleDevice.device?.name}, uuid:${descriptor?.uuid} $status"
        )
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger?.e(
                TAG, "onDescriptorWrite: failed writing descriptor with status:$status," +
                        " device:${bleDevice.device?.name}, uuid:${descriptor?.uuid}"
            )
            // A failed descriptor write ends the connection with GeneralError and false.
            bleDevice.fail(false, BleError.GeneralError, "failed writing descriptor with status:$status")
        } else if (BleDevice.CCC_DESCRIPTOR_UUID == descriptor?.uuid) {
            logger?.i(
                TAG, "onDescriptorWrite: enabling notifications for device:" +
                        "${bleDevice.device?.name}, uuid:${descriptor?.uuid} " +
                        "GATT_SUCCESS"
            )
            // A successful CCC descriptor write is what moves the device to connected. Later CCC
            // writes leave an already-connected state alone.
            if (!bleDevice.isConnected()) bleDevice.setState(ConnectionState.connected, null)
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        super.onMtuChanged(gatt, mtu, status)
        if (bleDevice.device == null) {
            logger?.i(TAG, "onMtuChanged - skipping")
            return
        }
        if (gatt?.device != bleDevice.device) {
            logger?.w(
                TAG, "onMtuChanged - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt?.device?.name}"
            )
            return
        }

        // For example, an MTU of 247 gives a payload size and buffer of 244 bytes.
        bleDevice.mtuPayloadSize = mtu - 3 // 3 is an att header offset
        bleDevice.payloadBuffer = ByteArray(bleDevice.mtuPayloadSize)
        if (bleDevice.zlibEnabled) {
            // zlibProvider must be non-null whenever zlibEnabled is true, or the !! throws.
            bleDevice.zlibProvider!!.setChunkSize(bleDevice.mtuPayloadSize)
        }
        logger?.i(TAG, "${bleDevice.device?.name} MTU got ${bleDevice.mtuPayloadSize}")
        // The status is not checked. ContinueConnectTask is posted on callbackHandler, and service
        // discovery then starts on the same gatt.
        bleDevice.callbackHandler.post(
            ContinueConnectTask(bleDevice, 6)
        )

        logger?.i(TAG, "discoverServices after mtu change")
        gatt?.discoverServices()
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {
        super.onReadRemoteRssi(gatt, rssi, status)
        if (gatt?.device != bleDevice.device) {
            logger?.w(
                TAG, "onReadRemoteRssi - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt?.device?.name}"
            )
            return
        }
        // The same snapshot-and-clear pattern as the battery read: each pending RSSI listener is
        // answered once by this reading.
        val rssiList = ArrayList<PendingCallbackHolder<OnRssiListener>>()
        synchronized(bleDevice.pendingRssiCallbacks) {
            rssiList.addAll(bleDevice.pendingRssiCallbacks)
            bleDevice.pendingRssiCallbacks.clear()
        }
        bleDevice.callbackHandler.post(RssiTask(rssiList, rssi, 2))
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        super.onServicesDiscovered(gatt, status)
        if (bleDevice.device == null) {
            logger?.w(TAG, "onServicesDiscovered - skipping")
            return
        }
        if (gatt?.device != bleDevice.device) {
            logger?.w(
                TAG, "onServicesDiscovered - skipping, " +
                        "wrong device required: ${bleDevice.device?.name}, got ${gatt?.device?.name}"
            )
            return
        }
        // A discovery failure sets the state to disconnected directly instead of calling fail.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger?.e(TAG, "disconnected: failed discovering services")
            bleDevice.setState(ConnectionState.disconnected, null)
        } else {
            logger?.i(TAG, "services discovered")
            // Pairing by service needs serviceUuid. Without it, or when not pairing by service,
            // the connect continues through ContinueConnectTask.
            if (bleDevice.isPairingByService() && (bleDevice.serviceUuid != null)){
                logger?.i(TAG, "trying to pair by service, chara= ${bleDevice.characteristicUuid}")
                val service = gatt?.services?.firstOrNull { it.uuid == bleDevice.serviceUuid }
                if( (service == null) || bleDevice.characteristicUuid == null){
                    logger?.e(TAG, "pairing service not found")
                    bleDevice.fail(false, BleError.GeneralError, "pairing service ${bleDevice.characteristicUuid} was not found")
                }else{
                    val pairingChar = service.characteristics.firstOrNull{it.uuid == bleDevice.characteristicUuid}
                    if(pairingChar == null){
                        logger?.e(TAG, "pairing chara not found")
                        bleDevice.fail(false, BleError.FailedPairing, "pairing characteristic ${bleDevice.characteristicUuid} was not found")
                    }else{
                        logger?.w(TAG, "Writing to pair chara")
                        // The flag is set before the write, so its ack takes the pairing branch of
                        // onCharacteristicWrite.
                        bleDevice.waitForFirstWriteAck = true
                        // WRITE_TYPE_DEFAULT requests a write with response, which produces the
                        // ack that onCharacteristicWrite waits for.
                        pairingChar.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                        pairingChar.value = bleDevice.pairingValue
                        // gatt cannot be null here: the device guard above would already have
                        // returned, because bleDevice.device is non-null.
                        if(!gatt!!.writeCharacteristic(pairingChar)){
                            logger?.e(TAG, "pairing chara  - write failed")
                            bleDevice.fail(false, BleError.FailedPairing, "write to pairing characteristic ${bleDevice.characteristicUuid} failed")
                        }
                    }
                }
            }else {
                bleDevice.handler.post(ContinueConnectTask(bleDevice, 5))
            }
        }
    }

    /**
     * The legacy callback forwards to the three-argument version with a copied value array.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        onCharacteristicChanged(gatt, characteristic, characteristic.value.clone())
    }

    /**
     * The legacy callback forwards the descriptor's current value to the four-argument version.
     */
    override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        onDescriptorRead(gatt, descriptor, status, descriptor.value)
    }
}
