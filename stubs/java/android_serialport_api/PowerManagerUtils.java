// Stand-in for android_serialport_api.PowerManagerUtils, the vendor call that switches the power of
// a built-in module (e.g. the FANET+ module of Air³ devices, line 2) through the device's
// PowerManager. There is no such module here: the stand-in only records which lines are on.
package android_serialport_api;

import android.os.PowerManager;

import java.util.HashSet;
import java.util.Set;

public final class PowerManagerUtils {
    private static final Set<Integer> powered = new HashSet<>();

    private PowerManagerUtils() {
    }

    public static synchronized void open(PowerManager pm, int line) {
        powered.add(line);
    }

    public static synchronized void close(PowerManager pm, int line) {
        powered.remove(line);
    }

    public static synchronized boolean isOpen(int line) {
        return powered.contains(line);
    }
}
