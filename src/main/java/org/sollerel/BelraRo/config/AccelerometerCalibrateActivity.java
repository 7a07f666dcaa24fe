/*
 * Calibrates the accelerometer by collecting gravity readings while each of the three axes points
 * down and then up. onSensorChanged picks the axis that carries nearly all of the force and feeds
 * the reading's magnitude to one of six CalibrationAxis collectors. Each collector, once full,
 * computes a trimmed mean, beeps and shows the value. When the sixth collector fills, the offsets
 * are stored through AppConfig.setAccCalibration and a dialog closes the activity. The listener is
 * registered in onResume and removed in onPause.
 */
package org.sollerel.BelraRo.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Arrays;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;

public class AccelerometerCalibrateActivity extends BaseActivity implements SensorEventListener {
    /**
     * Holds up to 500 magnitude samples for one orientation; indices 0 and 1 are x negative and
     * positive, 2 and 3 y, 4 and 5 z.
     */
    class CalibrationAxis {
        private float[] samples;
        private int sampleCount;
        private float offset;

        public CalibrationAxis() {
            samples = new float[500];
            sampleCount = 0;
        }

        public void addSample(float value) {
            // Samples past the 500th are ignored, so the completion work below runs exactly once
            // per axis.
            if (sampleCount >= samples.length)
                return;

            samples[sampleCount++] = value;
            if (sampleCount != samples.length)
                return;

            // Process the samples: average without the lowest and highest 10 %
            Arrays.sort(samples);
            // For 500 samples start is 50 and end is 449, so the 400 middle values are averaged
            // and the 50 lowest and 50 highest dropped.
            int start = samples.length / 10;
            int end = samples.length - samples.length / 10 - 1;
            double sum = 0.0;
            for (int i=start; i<=end; i++)
                sum += samples[i];
            offset = (float)(sum / (end - start + 1));

            soundPool.play(beepSoundId, 1f, 1f, 1, 0, 1f);
            Toast.makeText(AccelerometerCalibrateActivity.this, String.format("%.3f", offset), Toast.LENGTH_LONG).show();

            // Each axis reaches this check only at the moment it fills, so the all-full case, and
            // with it the dialog, happens once, when the last axis completes.
            if (axes[0].isFull() && axes[1].isFull() && axes[2].isFull() &&
                    axes[3].isFull() && axes[4].isFull() && axes[5].isFull()) {
                AccelerometerCalibrateActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Values for the negative directions are passed negated
                        AppConfig.setAccCalibration(
                                -axes[0].offset,
                                axes[1].offset, -axes[2].offset,
                                axes[3].offset, -axes[4].offset,
                                axes[5].offset);
                        new androidx.appcompat.app.AlertDialog.Builder(AccelerometerCalibrateActivity.this)
                                .setMessage("Calibration done!")
                                .setPositiveButton(R.string.dlgOk, new DialogInterface.OnClickListener() {@Override public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }})
                                .show();
                    }
                });
            }
        }

        /**
         * Fraction from 0 to 1 of this axis's samples collected so far.
         */
        public float getProgress() {
            return (float)sampleCount / samples.length;
        }

        public boolean isFull() {
            return sampleCount == samples.length;
        }
    }


    private Sensor sensor;
    private CalibrationView calibrationView;
    private SoundPool soundPool;
    private int beepSoundId;
    private CalibrationAxis[] axes;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        beepSoundId = soundPool.load(this, R.raw.event, 1);

        // The same array is handed to CalibrationView, so the view reads the progress that the
        // sensor callback updates.
        axes = new CalibrationAxis[6];
        for (int i=0; i<6; i++)
            axes[i] = new CalibrationAxis();

        // Keep the screen on, fullscreen, shown over the keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // set the requested orientation the same as the current one
        int screenRotation = getWindowManager().getDefaultDisplay().getRotation();
        if (screenRotation == Surface.ROTATION_0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (screenRotation == Surface.ROTATION_90)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else if (screenRotation == Surface.ROTATION_180)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        else if (screenRotation == Surface.ROTATION_270)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else
            // Should not happen
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        calibrationView = new CalibrationView(this, screenRotation, axes);
        setContentView(calibrationView);
    }


    @Override
    protected void onResume() {
        super.onResume();

        SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service or an accelerometer nothing is registered, so no samples arrive
        // and calibration cannot finish.
        if (mSensorManager == null)
            return;

        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null)
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The check mirrors onResume, where registration happens only with a sensor;
        // unregisterListener(this) drops this listener from every sensor.
        if (sensor != null) {
            SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.unregisterListener(this);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float xx = x*x, yy = y*y, zz = z*z;
        // g1 is the full vector length, and g2, g3, g4 leave out z, y and x in turn, so a small g4
        // means nearly all force lies on x.
        double g1 = Math.sqrt(xx+yy+zz);
        double g2 = Math.sqrt(xx+yy);
        double g3 = Math.sqrt(xx+zz);
        double g4 = Math.sqrt(yy+zz);
        // Only gravity-sized readings above 5 m/s² with the other two axes under 0.5 count;
        // x=-9.8, y=0.1, z=0.2 gives g4≈0.22 and a sample of about 9.80 for axes[0].
        if (g1 > 5) {
            if (g4 < 0.5) {
                axes[x < 0 ? 0 : 1].addSample((float)g1);
            } else if (g3 < 0.5) {
                axes[y < 0 ? 2 : 3].addSample((float)g1);
            } else if (g2 < 0.5) {
                axes[z < 0 ? 4 : 5].addSample((float)g1);
            }
        }
        // The view is updated with every reading, including those not taken as samples.
        calibrationView.update(x, y, z);
    }
}
