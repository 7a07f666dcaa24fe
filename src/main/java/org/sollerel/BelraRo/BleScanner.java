package org.sollerel.BelraRo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.sollerel.BelraRo.util.Logger;

/**
 * Finds the BLE sensor by its MAC address (DispatchRunnable case 0 scans, BleScanCallback reports)
 * and connects or closes its GATT on the main thread: message 10 = scan ended, connect;
 * message 30 = close the given BluetoothGatt.
 */
public final class BleScanner {
    public static final int MSG_CONNECT = 10;
    public static final int MSG_CLOSE = 30;

    public final Context context;
    public final BleConnection owner;
    public BluetoothAdapter adapter;
    public BluetoothLeScanner leScanner;
    public BluetoothDevice device;
    public BleScanCallback scanCallback;
    /** The GATT callbacks of the BLE session, set before the scan starts. */
    public BluetoothGattCallback gattCallback;
    public final Handler handler;

    public BleScanner(Context context, BleConnection owner, BluetoothDevice device) {
        this.context = context;
        this.owner = owner;
        this.device = device;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        // The main looper handles both messages, so connectGatt and close always run on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper(), this::handleMessage);
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CONNECT:
                // The connect is dropped when the owner was released while the scan ran, or when
                // the device or the GATT callbacks are not set yet.
                if (owner.released || device == null || gattCallback == null)
                    return true;
                try {
                    // autoConnect false asks for a direct connection. TRANSPORT_LE forces LE on
                    // dual-mode devices.
                    owner.gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                } catch (SecurityException e) {
                    Logger.logErrorWithException("BLE connect", e);
                }
                return true;
            case MSG_CLOSE:
                try {
                    ((BluetoothGatt) msg.obj).close();
                } catch (SecurityException e) {
                    Logger.logErrorWithException("BLE close", e);
                }
                return true;
            default:
                // Other message codes are not handled here.
                return false;
        }
    }
}
