package org.sollerel.BelraRo;

import android.bluetooth.BluetoothSocket;

import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;

/**
 * The line handler of a Bluetooth (SPP) device: NMEA through PendingState. A CProbe (detected by
 * its $PCPROBE sentences) also gets the socket, to be able to talk back to it.
 */
public final class DeviceProtocolHandler extends PendingState {
    public final BluetoothSocket socket;
    public boolean closed;

    public DeviceProtocolHandler(FixProcessor info) {
        // Without a socket nothing can be sent back to the device.
        this(info, null);
    }

    public DeviceProtocolHandler(FixProcessor info, BluetoothSocket socket) {
        super(info, ConnectionType.TYPE_BLUETOOTH);
        this.socket = socket;
    }

    public void handleLine(String line) {
        // Once closed, lines that still arrive from the reader are ignored.
        if (!closed)
            processLine(line, true);
    }

    public void close() {
        // Only stops the line handling. The socket is not closed here.
        closed = true;
    }
}
