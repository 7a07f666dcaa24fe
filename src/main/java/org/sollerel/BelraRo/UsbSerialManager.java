/*
 * Recognizes USB sensor hardware by vendor and product id and runs the threads that serve it.
 * register, under the object lock, adds a receiver for the app's GRANT_USB broadcast, which
 * grantIntent also targets, and starts a DeviceWorker listener. unregister removes the receiver,
 * stops the listener and interrupts any thread started by startDeviceThread. The started flag
 * makes repeated register or unregister calls do nothing.
 */
package org.sollerel.BelraRo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.HashSet;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;

/**
 * Manages USB sensor devices: recognizes known vendor/product ids and handles USB permission grants.
 */
public final class UsbSerialManager {
    public final FixProcessor tracker;
    public final UsbManager usbManager;
    public final PendingIntent grantIntent;
    public final UsbGrantReceiver grantReceiver;
    public final PendingState usbTracker;

    /**
     * Thread from startDeviceThread; unregister interrupts and clears it.
     */
    public Thread grantThread;
    public Thread listenerThread;
    public int attempts;
    public boolean started = false;
    /** The baud rate of the device's serial line: its sensor's setting (SensorConfig.UsbConfig), else Sensors.USB.Baudrate. */
    public int baudRate = ((Number) AppConfig.usbBaudrate.getValue()).intValue();

    /**
     * Product ids that isFtdiDevice accepts with vendor id 1027; the static block fills it once.
     */
    public static final HashSet<Integer> knownProductIds = new HashSet<>();


    public UsbSerialManager(Context context, FixProcessor tracker) {
        this.tracker = tracker;
        this.usbTracker = new PendingState(this.tracker, ConnectionType.TYPE_USB);

        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // From Android 12 (S) a PendingIntent must declare whether it is mutable, so FLAG_MUTABLE
        // is set there; older versions get no flag.
        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE : 0;
        // setPackage limits the broadcast to this app's package.
        this.grantIntent = PendingIntent.getBroadcast(context, 0, new Intent("org.sollerel.BelraRo.GRANT_USB").setPackage(context.getPackageName()), flags);

        this.grantReceiver = new UsbGrantReceiver(this);
    }

    static {
        knownProductIds.add(24577);
        knownProductIds.add(24592);
        knownProductIds.add(24593);
        knownProductIds.add(24596);
        knownProductIds.add(24597);
    }

    public static void startDeviceThread(UsbSerialManager manager, UsbDevice device) {
        // Locks the same monitor as the synchronized methods, so unregister cannot run while the
        // thread field is being replaced.
        synchronized(manager) {
            manager.grantThread = new Thread(new UsbDeviceReader(manager, device));
            manager.grantThread.start();
        }
    }

    public static boolean isSerialAdapter(int vendorId, int productId) {
        return vendorId == 10850 && (productId == 45825 || productId == 45842);
    }

    public static boolean isFtdiDevice(int vendorId, int productId) {
        return vendorId == 1027 && knownProductIds.contains(productId);
    }

    public static boolean isSupportedDevice(int vendorId, int productId) {
        return (vendorId == 1155 && productId == 22336) || (vendorId == 7855 && productId == 4) || (vendorId == 7936 && productId == 8210);
    }

    /**
     * Runs only while registered and when no listener exists. The method is not synchronized, but
     * register calls it under the lock.
     */
    public final void startListener() {
        if (this.started && this.listenerThread == null) {
            this.listenerThread = new Thread(new DeviceWorker(2, this));
            this.listenerThread.start();
        }
    }

    /**
     * When already registered, returns false with no side effects, so the receiver is never
     * registered twice.
     */
    public final synchronized boolean register(Context context) {
        if (this.started)
            return false;
        this.started = true;
        IntentFilter filter = new IntentFilter("org.sollerel.BelraRo.GRANT_USB");
        context.registerReceiver(this.grantReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        this.startListener();
        return true;
    }

    public final synchronized void unregister(Context context) {
        if (this.started) {
            this.started = false;
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored so the threads are still stopped.
                context.unregisterReceiver(this.grantReceiver);
            } catch (IllegalArgumentException e) {
                // ignore
            }

            this.stopListener();

            Thread grantThread = this.grantThread;
            if (grantThread != null) {
                grantThread.interrupt();
                this.grantThread = null;
            }
        }
    }

    /**
     * Interrupting only signals the worker. The field is cleared at once, so startListener can
     * start a new thread without waiting for the old one to end.
     */
    public final synchronized void stopListener() {
        if (this.listenerThread != null) {
            this.listenerThread.interrupt();
            this.listenerThread = null;
        }
    }
}
