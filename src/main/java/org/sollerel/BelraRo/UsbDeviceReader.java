/*
 * Reads a serial device's data as text lines and passes each one to the manager's USB tracker. It
 * opens the device and claims the first interface that has a bulk IN endpoint. It then configures
 * the line for the chip kind given by manager.attempts and marks USB as connected in the shared
 * cache. It reads until the thread is interrupted or the device leaves the device list. Cleanup
 * reports the disconnect and restarts the manager's listener while the manager is still started.
 */
package org.sollerel.BelraRo;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.charset.StandardCharsets;

import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.util.Logger;

/**
 * Reads the NMEA lines of a granted USB serial device (CDC-ACM varios, FTDI, CP210x bridges) and
 * gives them to the manager's line parser; when the device goes away, the manager looks for
 * devices again.
 */
public final class UsbDeviceReader implements Runnable {
    public final UsbSerialManager manager;
    public final UsbDevice device;

    public UsbDeviceReader(UsbSerialManager manager, UsbDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void run() {
        // A null connection means the device could not be opened, so the cache marks USB
        // unavailable and the thread ends without reading.
        UsbDeviceConnection connection = manager.usbManager.openDevice(device);
        if (connection == null) {
            Logger.logErrorTagged("USBConnection", "Cannot open " + device);
            manager.tracker.cache.setUnavailable(ConnectionType.TYPE_USB, 1);
            return;
        }
        UsbInterface dataInterface = null;
        UsbEndpoint in = null;
        // The inner break only leaves the endpoint loop; the outer loop's in == null test stops
        // the search at the first interface with a bulk IN endpoint.
        for (int i = 0; i < device.getInterfaceCount() && in == null; i++) {
            UsbInterface intf = device.getInterface(i);
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    dataInterface = intf;
                    in = ep;
                    break;
                }
            }
        }
        // Passing true to claimInterface lets Android detach a kernel driver that holds the
        // interface.
        if (in == null || !connection.claimInterface(dataInterface, true)) {
            Logger.logErrorTagged("USBConnection", "No readable endpoint on " + device);
            connection.close();
            return;
        }
        setUp(connection, dataInterface);
        manager.tracker.cache.setConnected(ConnectionType.TYPE_USB);
        // The buffer is 64 bytes, or the endpoint's max packet size when that is larger.
        byte[] buffer = new byte[Math.max(64, in.getMaxPacketSize())];
        StringBuilder line = new StringBuilder();
        // This uses the same attempts value 8 that setUp treats as FTDI, so the status-byte
        // skipping matches the chip setup.
        boolean ftdi = manager.attempts == 8;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // A negative result from an error or the 1000 ms timeout counts as zero bytes. The
                // loop then still reaches the interrupt and presence checks at least once a
                // second.
                int n = connection.bulkTransfer(in, buffer, buffer.length, 1000);
                if (n < 0)
                    n = 0;
                // FTDI chips put two status bytes before the data of each packet
                int start = ftdi ? Math.min(2, n) : 0;
                // For example, 64 FTDI bytes give start 2 and 62 characters, and a single FTDI
                // byte gives an empty string.
                String text = new String(buffer, start, n - start, StandardCharsets.US_ASCII);
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    // CR and LF each end a line, so CRLF also yields an empty line, which the
                    // length test skips.
                    if (c == '\n' || c == '\r') {
                        if (line.length() > 0)
                            manager.usbTracker.processLine(line.toString(), true);
                        line.setLength(0);
                    } else if (line.length() < 512) {
                        line.append(c);
                    }
                }
                // An unplugged device disappears from getDeviceList, which ends the loop so that
                // the finally block runs.
                if (manager.usbManager.getDeviceList().get(device.getDeviceName()) == null)
                    break;
            }
        } finally {
            // This also runs when processLine throws, so the interface is always released and the
            // cache told.
            connection.releaseInterface(dataInterface);
            connection.close();
            manager.tracker.cache.onDisconnected(ConnectionType.TYPE_USB);
            Logger.logInfoTagged("USBConnection", "USB device closed: " + device.getDeviceName());
            if (manager.started)
                manager.startListener();
        }
    }

    /** Sets the baud rate (UsbSerialManager.baudRate) the way the chip kind wants it. */
    private void setUp(UsbDeviceConnection c, UsbInterface intf) {
        // Example for the FTDI divisor: at 4800 baud it is 3000000 / 4800 = 625, with low 16 bits
        // in value and high bits in index.
        int baud = manager.baudRate;
        switch (manager.attempts) {
            case 6: // CP210x: enable the UART, then the baud rate
                c.controlTransfer(0x41, 0x00, 0x0001, intf.getId(), null, 0, 1000);
                // The baud rate goes out little-endian, so 115200 (0x1C200) is sent as bytes 00 C2
                // 01 00.
                c.controlTransfer(0x41, 0x1E, 0, intf.getId(), new byte[]{
                        (byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24)}, 4, 1000);
                break;
            case 8: { // FTDI: reset, then the baud rate divisor of the 3 MHz clock
                c.controlTransfer(0x40, 0, 0, 0, null, 0, 1000);
                int divisor = 3000000 / baud;
                c.controlTransfer(0x40, 3, divisor & 0xffff, (divisor >> 16) & 0xffff, null, 0, 1000);
                break;
            }
            default: // CDC-ACM: SET_LINE_CODING 8N1, then DTR+RTS
                c.controlTransfer(0x21, 0x20, 0, 0, new byte[]{
                        (byte) baud, (byte) (baud >> 8), (byte) (baud >> 16), (byte) (baud >> 24), 0, 0, 8}, 7, 1000);
                c.controlTransfer(0x21, 0x22, 0x03, 0, null, 0, 1000);
                break;
        }
    }
}
