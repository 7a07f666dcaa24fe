/*
 * Forwards readings from one Android sensor into the shared FixProcessor's fixFilter. The
 * constructor looks up the default sensor of type 6 and fixes a clock offset. start registers this
 * listener. onSensorChanged drops a run of initial samples, then passes throttled, scaled readings
 * with a wall-clock timestamp to fixFilter.update. stop unregisters the listener and resets the
 * filter's baro state.
 */
package org.sollerel.BelraRo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.util.Logger;

public final class BaroListener implements SensorEventListener {
    public Sensor baroSensor;
    public int skipCount;
    public final FixProcessor infoSink;
    /**
     * Wall-clock millis of the last forwarded sample; it starts at 0, so the first sample after
     * skipping always passes the 50 ms gate.
     */
    public long lastSampleTime;
    public boolean logSamples;
    /**
     * Wall clock minus elapsedRealtime, taken once. Adding it to elapsedRealtime gives a time that
     * reads as wall-clock millis but never jumps backwards; a clock change after construction is
     * not picked up.
     */
    public final long bootTimeOffset;

    public BaroListener(final Context appContext, FixProcessor infoSink) {
        lastSampleTime = 0;
        logSamples = (Boolean) AppConfig.logBaroSamples.getValue();
        this.bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        this.infoSink = infoSink;
        final SensorManager sensorManager =
                (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Stays null when there is no sensor manager or no such sensor, and start then
            // registers nothing.
            this.baroSensor = sensorManager.getDefaultSensor(6);
        }
    }


    public final void start(Context appContext) {
        // ignore the first samples after (re)start
        skipCount = 40;
        SensorManager sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Unregistering first keeps a repeated start from registering the listener twice.
            sensorManager.unregisterListener(this);
        }
        if (baroSensor != null) {
            Logger.logInfoTagged("baro", String.format("Starting baro listener, config: %s", AppConfig.baroConfig.getValue()));
            if (sensorManager != null) {
                // The last argument is the requested sampling period in microseconds, 50 ms here.
                sensorManager.registerListener(this, baroSensor, 50000);
            }
        }
    }

    public final void stop(Context appContext) {
        SensorManager sensorManager = (SensorManager)appContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        infoSink.fixFilter.resetBaro();
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (skipCount > 0) {
            skipCount--;
            return;
        }

        final long systemTime = SystemClock.elapsedRealtime() + bootTimeOffset;
        // Sensor timestamps are in nanoseconds; this millisecond value is used only in the log
        // line.
        final long sensorTime = event.timestamp / 1000000;
        if (logSamples) {
            Logger.logInfoTagged("onSensorChange", "INTERNAL: baro " + sensorTime + ", " + (event.values[0] * 100));
        }
        // Forwards at most one sample per 50 ms: with arrivals at 30 and 60 ms after a forwarded
        // one, only the 60 ms sample is passed on, as the reading times 100 with NaN as the second
        // argument.
        if (systemTime - lastSampleTime >= 50) {
            infoSink.fixFilter.update(event.values[0] * 100, Double.NaN, systemTime);
            lastSampleTime = systemTime;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }
}
