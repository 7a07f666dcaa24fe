/*
 * Handles the permission broadcast. A granted, non-null device goes to
 * UsbSerialManager.startDeviceThread with the shared manager. A denial or a missing device sends
 * the manager back to startListener.
 */
package org.sollerel.BelraRo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.sollerel.BelraRo.util.Logger;

/** Receives the answer to the USB permission request (action org.sollerel.BelraRo.GRANT_USB) and opens the device. */
public final class UsbGrantReceiver extends BroadcastReceiver {
    public final UsbSerialManager manager;

    public UsbGrantReceiver(UsbSerialManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // A broadcast without the permission extra defaults to false and is treated as a denial.
        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        Logger.logInfoTagged("USBConnection", "USB permission " + (granted ? "granted" : "denied") + " for " + device);
        if (granted && device != null) {
            UsbSerialManager.startDeviceThread(manager, device);
        } else {
            // look again later
            manager.startListener();
        }
    }
}
