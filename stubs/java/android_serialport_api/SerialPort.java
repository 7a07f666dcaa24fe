// Stand-in for android_serialport_api.SerialPort, the JNI serial port library of Air³-type devices
// (libserial_port.so, which sets the tty to raw mode at the given speed). This stand-in opens the
// device file as plain streams, so the project's FANET code can run on a pty or a FIFO pair; a path
// listed in `wired` (e.g. by a test) stands for a pair of files: the module's output is read from the
// first, what the program sends is appended to the second.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerialPort {
    private final File device;
    private final int baudrate;
    private FileInputStream in;
    private FileOutputStream out;

    /** Device paths that stand for a pair of files here: {read from, written to}. */
    public static final Map<String, File[]> wired = new ConcurrentHashMap<>();

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        File[] pair = wired.getOrDefault(device.getPath(), new File[]{device, device});
        // The library first tries su to make the device readable and writable; this stub throws
        // SecurityException at once.
        if (!pair[0].canRead() || !pair[1].canWrite())
            throw new SecurityException("Cannot read and write " + device);
        this.device = device;
        this.baudrate = baudrate;
        this.in = new FileInputStream(pair[0]);
        this.out = new FileOutputStream(pair[1], pair[1] != device);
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
