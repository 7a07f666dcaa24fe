package org.sollerel.BelraRo.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.sollerel.BelraRo.DeviceWorker;
import org.sollerel.BelraRo.config.AppConfig;

/**
 * The proximity sensor as a key ({@link #KEYCODE}, "Proximity" in the key settings): a hand held
 * over the sensor for 900 ms triggers the listener once (DeviceWorker kind 9 checks the time).
 */
public final class ProximityController implements SensorEventListener {
    /** The key code of the proximity "key" in the key bindings. */
    public static final int KEYCODE = -2;
    /** How long the sensor must be covered, ms. */
    public static final long TRIGGER_MS = 900;

    /** Triggered when the sensor was covered long enough. */
    public interface Listener {
        void onTriggered();
    }

    public final Listener listener;
    /** Since when (uptime ms) the sensor is covered, or -1. */
    public long nearSince = -1;

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceWorker check = new DeviceWorker(9, this);

    public ProximityController(Context context, Listener listener) {
        this.listener = listener;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // sensor is null without a sensor service or a proximity sensor. start() then does
        // nothing, and stop() only clears the timer.
        this.sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) : null;
    }

    /** Whether a key setting is bound to the proximity sensor. */
    public static boolean isBound() {
        // The proximity code -2 is negative, so it cannot collide with Android key codes, which
        // are never negative.
        int[] keys = {AppConfig.keyEnterPan.getValue(), AppConfig.keyMenu.getValue(), AppConfig.keyNextPage.getValue(),
                AppConfig.keyPreviousPage.getValue(), AppConfig.keyZoomIn.getValue(), AppConfig.keyZoomOut.getValue(),
                AppConfig.keyMapPanLeft.getValue(), AppConfig.keyMapPanRight.getValue(), AppConfig.keyMapPanUp.getValue(),
                AppConfig.keyMapPanDown.getValue(), AppConfig.keyPrevWaypoint.getValue(), AppConfig.keyNextWaypoint.getValue(),
                AppConfig.keyBrightnessInc.getValue(), AppConfig.keyBrightnessDec.getValue()};
        for (int k : keys) {
            if (k == KEYCODE) {
                return true;
            }
        }
        return false;
    }

    /** Listens to the sensor (when the device has one). */
    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(this);
        }
        // A pending trigger is cancelled and the state reset, so a later start() begins with the
        // sensor uncovered.
        handler.removeCallbacks(check);
        nearSince = -1;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the distance in cm. Near means below 5 cm, or below the maximum range when
        // that is smaller. Many sensors report only 0 or their maximum range, so a maximum range
        // of 1.0 makes 1.0 far and 0 near.
        boolean near = event.values[0] < Math.min(5.0f, sensor.getMaximumRange());
        if (near) {
            // Only the first near reading starts the timer. Further near readings do not postpone
            // it.
            if (nearSince < 0) {
                nearSince = SystemClock.uptimeMillis();
                handler.postDelayed(check, TRIGGER_MS);
            }
        } else {
            // Uncovering before TRIGGER_MS cancels the pending trigger.
            nearSince = -1;
            handler.removeCallbacks(check);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
