/*
 * Turns orientation sensor readings into a compass heading in degrees and passes each heading to
 * FixProcessor.updateCompass. startListening uses the rotation vector sensor when the device has
 * one, and otherwise the magnetometer with the gravity sensor. The magnetometer is registered in
 * both setups, and its accuracy changes go to AppConfig.compassAccuracy. A rotation vector event
 * yields a heading directly, while the other setup keeps the latest gravity and magnetic readings
 * and computes a heading on each magnetic event once both are known.
 */
package org.sollerel.BelraRo

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import kotlin.math.PI

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.info.FixProcessor
import org.sollerel.BelraRo.util.Logger

class CompassSensorListener(context: Context, val info: FixProcessor) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private val orientationAngles = FloatArray(3)
    private val rotationMatrix = FloatArray(9)

    /**
     * Latest gravity and magnetic readings; each is null until its first event after
     * startListening, and both must be set before the gravity setup yields a heading.
     */
    private var gravityValues: FloatArray? = null
    private var magneticValues: FloatArray? = null
    private val magnetometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    private val gravitySensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
    private val rotationVectorSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

    /**
     * Unregisters first, so a repeated call doesn't register twice, and clears stored readings so
     * that no heading mixes readings from an earlier run; if neither setup is available, nothing
     * is registered.
     */
    fun startListening() {
        sensorManager.unregisterListener(this)
        gravityValues = null
        magneticValues = null
        if (rotationVectorSensor != null || (magnetometer != null && gravitySensor != null)) {
            if (rotationVectorSensor != null) {
                Logger.logInfoTagged("compass", "Starting compass/rotation listener.")
                // Sampling periods are in microseconds: 100000 is 0.1 s, and the magnetometer here
                // gets 1 s.
                sensorManager.registerListener(this, rotationVectorSensor,
                        100000)
                sensorManager.registerListener(this, magnetometer,
                        1000000)
            } else {
                Logger.logInfoTagged("compass", "Starting compass/gravity listener.")
                sensorManager.registerListener(this, magnetometer,
                        100000)
                sensorManager.registerListener(this, gravitySensor,
                        100000)
            }
        }
    }

    /**
     * Accuracy reports from any sensor other than the magnetometer are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            Logger.logInfoTagged("compass", String.format("Compass accuracy: %d", accuracy))
            AppConfig.compassAccuracy.value = accuracy
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            try {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                // Index 0 of getOrientation is the azimuth in radians, from -π to π; adding 360
                // and taking the remainder maps it into degrees, e.g. -π/2 gives -90, then 270.
                val newDirection = (((SensorManager.getOrientation(rotationMatrix, orientationAngles)[0] / PI * 180.0) + 360) % 360)

                // NaN or infinite headings are dropped, and any exception is swallowed, so a bad
                // event sends nothing.
                if (!newDirection.isInfinite() && !newDirection.isNaN()) {
                    info.updateCompass(newDirection)
                }
            } catch (_: Throwable) {
            }
            return;
        }

        if (event.sensor.type == Sensor.TYPE_GRAVITY) {
            gravityValues = event.values
        }

        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values
        }

        val gravityValuesLL = gravityValues
        val magneticValuesLL = magneticValues
        if (gravityValuesLL != null && magneticValuesLL != null) {

            // Only magnetic events produce a heading; gravity events just refresh the stored
            // value.
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                val idv = FloatArray(9)
                val i = FloatArray(9)
                // getRotationMatrix returns false when the readings give no usable matrix, such as
                // in free fall; then nothing is sent.
                val r = SensorManager.getRotationMatrix(idv, i, gravityValuesLL, magneticValuesLL)
                if (r) {
                    val ret = FloatArray(3)
                    SensorManager.getOrientation(idv, ret)

                    val v = ret[0]
                    // Negative azimuths wrap: v = -0.5 rad is -28.6 degrees and becomes 331.4.
                    info.updateCompass(if (v >= 0) (v * 180 / PI) else (360 + v * 180 / PI))
                }
            }
        }

    }
}
