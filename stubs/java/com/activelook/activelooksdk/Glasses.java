// Stand-in for the ActiveLook SDK's Glasses (not served): connected head-up glasses. There is no
// BLE link behind it: every command BelraRo's glass drivers send is recorded, in order, as a
// readable line (see sent()), and the glasses' configuration store is kept in memory so that
// cfgList/cfgFreeSpace answer from what was written. Reads that need a device (battery,
// notifications) answer only through the values a caller sets here.
package com.activelook.activelooksdk;

import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import app.device.ConfigurationDescription;
import app.device.DeviceInformation;
import app.device.FreeSpace;

import com.activelook.activelooksdk.types.FontData;
import com.activelook.activelooksdk.types.ImgStreamFormat;
import com.activelook.activelooksdk.types.LayoutParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every call as one readable text line in sent, in call order, instead of sending anything
 * to a device. The cfg methods work on an in-memory store. imgSave, gaugeSave, fontSave and
 * layoutSave add estimated byte counts to whichever configuration cfgWrite or cfgSet last made
 * current. battery, cfgList and cfgFreeSpace call their consumer at once on the calling thread,
 * using local fields.
 */
public class Glasses {
    /** Bytes of configuration memory the stand-in offers. */
    public static final long TOTAL_SPACE = 1L << 20;

    private final String name;
    private final String address;
    private final DeviceInformation deviceInformation;
    private final List<String> sent = new ArrayList<>();
    private final Map<String, ConfigurationDescription> configurations = new LinkedHashMap<>();
    private final Map<String, Long> configurationSizes = new LinkedHashMap<>();
    private String currentConfiguration;
    private int batteryLevel = 100;
    private boolean connected = true;
    private Consumer<? super Integer> flowControlListener;
    private Runnable sensorListener;

    public Glasses(String name, String address, DeviceInformation deviceInformation) {
        this.name = name;
        this.address = address;
        this.deviceInformation = deviceInformation;
    }

    private synchronized void record(String command) {
        sent.add(command);
    }

    /**
     * Bytes stored while no configuration is current, such as before any cfgWrite or after
     * deleting the current one, are counted nowhere.
     */
    private synchronized void store(long bytes) {
        if (currentConfiguration != null) {
            Long size = configurationSizes.get(currentConfiguration);
            configurationSizes.put(currentConfiguration, (size == null ? 0 : size) + bytes);
        }
    }

    /** The commands received so far, oldest first. */
    public synchronized List<String> sent() {
        return new ArrayList<>(sent);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void setBatteryLevel(int level) {
        this.batteryLevel = level;
    }

    public void disconnect() {
        record("disconnect");
        synchronized (this) {
            connected = false;
        }
    }

    public void flush() {
        record("flush");
    }

    public void clear() {
        record("clear");
    }

    public void color(byte level) {
        record("color " + level);
    }

    public void point(short x, short y) {
        record("point " + x + " " + y);
    }

    public void line(short x1, short y1, short x2, short y2) {
        record("line " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void rect(short x1, short y1, short x2, short y2) {
        record("rect " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void rectf(short x1, short y1, short x2, short y2) {
        record("rectf " + x1 + " " + y1 + " " + x2 + " " + y2);
    }

    public void polyline(short[] points) {
        record("polyline " + Arrays.toString(points));
    }

    public void imgStream(Bitmap bitmap, ImgStreamFormat format, short x, short y) {
        record("imgStream " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + format + " " + x + " " + y);
    }

    public void imgSave(byte id, Bitmap bitmap, ImgStreamFormat format) {
        record("imgSave " + id + " " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + format);
        // The size is a fixed estimate, not an encoded length: width*height/8 for MONO_1BPP and /2
        // otherwise. For example, a 100x50 MONO_1BPP image adds 625 bytes.
        store((long) bitmap.getWidth() * bitmap.getHeight() / (format == ImgStreamFormat.MONO_1BPP ? 8 : 2));
    }

    public void gaugeSave(byte id, short x, short y, int radius, int innerRadius, short start, short end,
            boolean clockwise) {
        record("gaugeSave " + id + " " + x + " " + y + " " + radius + " " + innerRadius + " " + start + " "
                + end + " " + clockwise);
        store(12);
    }

    public void gaugeDisplay(byte id, byte value) {
        record("gaugeDisplay " + id + " " + value);
    }

    public void fontSave(byte id, FontData font) {
        record("fontSave " + id + " " + font.getData().length);
        store(font.getData().length);
    }

    public void layoutSave(LayoutParameters layout) {
        record("layoutSave " + layout);
        store(16 + 8L * layout.getSubCommands().size());
    }

    public void layoutDisplayExtended(byte id, short x, byte y, String text) {
        record("layoutDisplayExtended " + id + " " + x + " " + y + " " + text);
    }

    public void luma(byte level) {
        record("luma " + level);
    }

    public void shift(short x, short y) {
        record("shift " + x + " " + y);
    }

    public void sensor(boolean on) {
        record("sensor " + on);
    }

    public void gesture(boolean on) {
        record("gesture " + on);
    }

    public void als(boolean on) {
        record("als " + on);
    }

    public void battery(Consumer<? super Integer> onResult) {
        record("battery");
        int level;
        synchronized (this) {
            level = batteryLevel;
        }
        // Reports the level last given to setBatteryLevel, 100 by default, without any device
        // read.
        onResult.accept(level);
    }

    public void subscribeToFlowControlNotifications(Consumer<? super Integer> onEvent) {
        record("subscribeToFlowControlNotifications");
        synchronized (this) {
            flowControlListener = onEvent;
        }
    }

    public void subscribeToSensorInterfaceNotifications(Runnable onEvent) {
        record("subscribeToSensorInterfaceNotifications");
        synchronized (this) {
            sensorListener = onEvent;
        }
    }

    /** What the glasses would do when the user waves at the gesture sensor. */
    public void sensorEvent() {
        Runnable listener;
        synchronized (this) {
            listener = sensorListener;
        }
        if (listener != null) {
            listener.run();
        }
    }

    /** What the glasses would do when their command buffer fills or drains. */
    public void flowControlEvent(int status) {
        Consumer<? super Integer> listener;
        synchronized (this) {
            listener = flowControlListener;
        }
        if (listener != null) {
            listener.accept(status);
        }
    }

    public void cfgList(Consumer<? super List<ConfigurationDescription>> onResult) {
        record("cfgList");
        List<ConfigurationDescription> list;
        synchronized (this) {
            list = new ArrayList<>();
            for (ConfigurationDescription c : configurations.values()) {
                Long size = configurationSizes.get(c.name);
                list.add(new ConfigurationDescription(c.name, size == null ? 0 : size, c.version, c.usageCnt,
                        c.installCnt, c.system));
            }
        }
        onResult.accept(list);
    }

    public void cfgFreeSpace(Consumer<? super FreeSpace> onResult) {
        record("cfgFreeSpace");
        long used = 0;
        synchronized (this) {
            for (Long size : configurationSizes.values()) {
                used += size;
            }
        }
        // Free space is the fixed 1 MiB TOTAL_SPACE minus the summed sizes, floored at 0.
        onResult.accept(new FreeSpace(TOTAL_SPACE, Math.max(0, TOTAL_SPACE - used)));
    }

    /**
     * The password is ignored.
     */
    public void cfgWrite(String name, int version, int password) {
        record("cfgWrite " + name + " " + version);
        synchronized (this) {
            ConfigurationDescription old = configurations.get(name);
            int installs = old == null ? 1 : old.installCnt + 1;
            // Rewriting an existing name resets its version and usage count and adds one install,
            // but it keeps the bytes already counted for it in configurationSizes.
            configurations.put(name, new ConfigurationDescription(name, 0, version, 0, installs, false));
            if (!configurationSizes.containsKey(name)) {
                configurationSizes.put(name, 0L);
            }
            currentConfiguration = name;
        }
    }

    public void cfgSet(String name) {
        record("cfgSet " + name);
        synchronized (this) {
            ConfigurationDescription old = configurations.get(name);
            // An unknown name is ignored and leaves the current configuration unchanged.
            if (old != null) {
                configurations.put(name, new ConfigurationDescription(name, old.size, old.version,
                        old.usageCnt + 1, old.installCnt, old.system));
                currentConfiguration = name;
            }
        }
    }

    public void cfgDelete(String name) {
        record("cfgDelete " + name);
        synchronized (this) {
            configurations.remove(name);
            configurationSizes.remove(name);
            if (name.equals(currentConfiguration)) {
                currentConfiguration = null;
            }
        }
    }

    public void cfgDeleteLessUsed() {
        record("cfgDeleteLessUsed");
        synchronized (this) {
            ConfigurationDescription least = null;
            for (ConfigurationDescription c : configurations.values()) {
                // The strict less-than makes ties go to the earliest written configuration, and
                // system entries are never chosen.
                if (!c.system && (least == null || c.usageCnt < least.usageCnt)) {
                    least = c;
                }
            }
            if (least != null) {
                configurations.remove(least.name);
                configurationSizes.remove(least.name);
            }
        }
    }
}
