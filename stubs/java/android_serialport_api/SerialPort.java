// Stand-in for android_serialport_api.SerialPort, the JNI serial port library of Air³-type devices
// (libserial_port.so, which sets the tty to raw mode at the given speed). This stand-in opens the
// device file as plain streams, so the project's FANET code can run on a pty or a FIFO pair.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final File device;
    private final int baudrate;
    private FileInputStream in;
    private FileOutputStream out;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite())
            throw new SecurityException("Cannot read and write " + device);
        this.device = device;
        this.baudrate = baudrate;
        this.in = new FileInputStream(device);
        this.out = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public int getBaudrate() {
        return baudrate;
    }

    public File getDevice() {
        return device;
    }

    public void safe_close() {
        try {
            if (in != null)
                in.close();
        } catch (IOException ignored) {
        }
        try {
            if (out != null)
                out.close();
        } catch (IOException ignored) {
        }
        in = null;
        out = null;
    }
}
