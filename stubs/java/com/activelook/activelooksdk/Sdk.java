// Stand-in for the ActiveLook SDK's entry point (com.activelook.activelooksdk.Sdk), which is not
// served. It is written from what BelraRo calls: one scanner per application that reports the
// glasses it finds. There is no BLE radio behind it: a scan finds no glasses, so the app's own
// "debug" device (GlassScanDebugDevice) is the only one ever listed. Tests may announce glasses.
package com.activelook.activelooksdk;

import android.content.Context;

import androidx.core.util.Consumer;

public class Sdk {
    private static Sdk instance;

    private Consumer<? super DiscoveredGlasses> scanCallback;

    protected Sdk() {
    }

    public static synchronized Sdk init(Context context) {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    public static synchronized Sdk getInstance() {
        return instance;
    }

    /** Starts a scan; each glasses found is passed to the callback (none without a radio). */
    public synchronized void startScan(Consumer<? super DiscoveredGlasses> onDiscoverGlasses) {
        this.scanCallback = onDiscoverGlasses;
    }

    public synchronized void stopScan() {
        this.scanCallback = null;
    }

    public synchronized boolean isScanning() {
        return scanCallback != null;
    }

    /** What a radio would do when it sees glasses advertising: report them to the running scan. */
    public void announce(DiscoveredGlasses glasses) {
        Consumer<? super DiscoveredGlasses> callback;
        synchronized (this) {
            callback = scanCallback;
        }
        if (callback != null) {
            callback.accept(glasses);
        }
    }
}
