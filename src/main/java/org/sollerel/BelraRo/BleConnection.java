/*
 * Holds one BLE device's GATT handle, its session and scanner, plus a Handler on the main looper.
 * release() closes and drops the session, clears source 2 and resets sensors when the config says
 * so, then sends message 30 with the gatt to the scanner's handler. shutdown() sets released
 * before releasing.
 */
package org.sollerel.BelraRo;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;

public final class BleConnection {
    public BluetoothGatt gatt;
    public final FixProcessor info;
    public final Handler handler;
    public boolean released;
    public BleSession session;
    public BleScanner scanner;
    public final ScanHolder callback = new ScanHolder(this);
    public boolean scanning;
    public int connectionState = 0;
    /**
     * When run, releases unless connectionState equals 2, so the initial state 0 also triggers a
     * release.
     */
    public final Runnable timeoutAction = () -> { if (connectionState != 2) release(); };

    public BleConnection(Context context, FixProcessor fixProcessor) {
        this.info = fixProcessor;
        this.handler = new Handler(context.getMainLooper());
    }

    public final void release() {
        if (this.session != null) {
            this.session.close();
            if (((Boolean) AppConfig.bleClearSourceOnClose.get()).booleanValue()) {
                this.session.info.clearSource(2);
            }
            if (((Boolean) AppConfig.bleResetSensorsOnClose.get()).booleanValue()) {
                this.session.info.sensors.reset();
            }
            // Nulling the session means a second release skips closing and clearing it again.
            this.session = null;
        }
        if (this.scanner != null && this.gatt != null) {
            this.scanner.handler.obtainMessage(30, this.gatt).sendToTarget();
        }
    }

    public final synchronized void shutdown() {
        this.released = true;
        release();
    }
}
