/*
 * Handles the GATT callbacks of one BLE connection. On connect it starts a GattQueue and discovers
 * services, then subscribes to the first characteristic matching either NMEA stream UUID.
 * Notification bytes are joined into lines, and each complete line goes to the PendingState
 * parser. Connection state changes are passed on to the BleConnection and the fix cache. close
 * stops the queue and disconnects, and the disconnect callback then releases the connection.
 */
package org.sollerel.BelraRo;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.Logger;

/**
 * The GATT session of a BLE vario: subscribes to its NMEA stream (Nordic UART TX or the HM-10
 * FFE1 characteristic) and gives the lines to a PendingState parser.
 */
public final class BleSession extends BluetoothGattCallback {
    public static final UUID NUS_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID HM10_DATA = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BleConnection connection;
    public final FixProcessor info;
    public final PendingState parser;
    public GattQueue queue;
    private final StringBuilder line = new StringBuilder();

    public BleSession(BleConnection connection, FixProcessor info) {
        this.connection = connection;
        this.info = info;
        this.parser = new PendingState(info, ConnectionType.TYPE_BLUETOOTH);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Stored before any other handling, so the connection also records states this method does
        // not act on.
        connection.connectionState = newState;
        try {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                info.cache.setConnecting(ConnectionType.TYPE_BLUETOOTH);
                // A fresh queue is made and started for each connection; close and
                // onCharacteristicRead reach it through this field.
                queue = new GattQueue(gatt);
                queue.start();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                info.cache.onDisconnected(ConnectionType.TYPE_BLUETOOTH);
                connection.release();
            }
        } catch (SecurityException e) {
            Logger.logErrorWithException("BLE", e);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        try {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                    if (ch.getUuid().equals(NUS_TX) || ch.getUuid().equals(HM10_DATA)) {
                        // Enabling notification only acts locally; writing
                        // ENABLE_NOTIFICATION_VALUE to the CCC descriptor asks the device to send
                        // updates.
                        gatt.setCharacteristicNotification(ch, true);
                        BluetoothGattDescriptor d = ch.getDescriptor(CCC);
                        if (d != null) {
                            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(d);
                        }
                        // Reported as connected after the first match, even when the descriptor is
                        // missing; the return leaves any later matching characteristic
                        // unsubscribed.
                        info.cache.setConnected(ConnectionType.TYPE_BLUETOOTH);
                        return;
                    }
                }
            }
            // Reached only when no service offers either UUID; setConnected is not called then.
            Logger.logInfoTagged("BLE", "No NMEA characteristic found");
        } catch (SecurityException e) {
            Logger.logErrorWithException("BLE", e);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        byte[] value = ch.getValue();
        if (value == null)
            return;
        // Bytes above 127 are not ASCII and decode to the replacement character.
        String text = new String(value, StandardCharsets.US_ASCII);
        // The builder keeps an unfinished line across notifications, so a sentence split over
        // several packets is joined before parsing.
        synchronized (line) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Either terminator ends a line and empty lines are skipped, so "\r\n" yields one
                // parse call, not two.
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0)
                        parser.processLine(line.toString(), true);
                    line.setLength(0);
                } else if (line.length() < 512) {
                    line.append(c);
                }
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
        if (queue != null)
            queue.readDone();
    }

    /** Ends the session: stops the read queue and disconnects. */
    public void close() {
        // Reads the field once, so the calls below use one queue even if the field changes
        // meanwhile.
        GattQueue q = queue;
        if (q != null) {
            // cleared first: the disconnect may report back at once (onConnectionStateChange releases the connection)
            queue = null;
            q.stop();
            try {
                q.gatt.disconnect();
            } catch (SecurityException e) {
                Logger.logErrorWithException("BLE", e);
            }
        }
    }
}
