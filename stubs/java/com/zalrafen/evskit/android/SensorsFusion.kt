// Stand-ins for the EVS SDK's head-tracking types (not served): the sensor fusion interface that
// the SDK's EvsSensorsFusionManager implements on its native library, the sensors it fuses and
// what it answers (line of sight, fused sensor values).
package com.zalrafen.evskit.android

/** The glasses' motion sensors, with the codes of the native fusion library. */
enum class SensorType(private val code: Int) {
    ACCELEROMETER(1),
    GYROSCOPE(2),
    MAGNETOMETER(3),
    ROTATION(4);

    fun code(): Int = code
}

/** One fused sensor reading: time, sensor, x/y/z and accuracy. */
data class SensorData(
    val timestamp: Long,
    val type: SensorType,
    val x: Float,
    val y: Float,
    val z: Float,
    val accuracy: Float
)

/** Line of sight: the 3x3 rotation matrix of the head, with yaw/pitch/roll when asked for. */
class LosData(val matrix: FloatArray, val withYpr: Boolean, val source: Int) {
    val yaw: Float get() = Math.toDegrees(Math.atan2(matrix[1].toDouble(), matrix[0].toDouble())).toFloat()
    val pitch: Float get() = Math.toDegrees(Math.asin((-matrix[2]).toDouble().coerceIn(-1.0, 1.0))).toFloat()
    val roll: Float get() = Math.toDegrees(Math.atan2(matrix[5].toDouble(), matrix[8].toDouble())).toFloat()
}

/** The sensor fusion of the glasses' head tracking. */
abstract class BaseSensorsFusionManager {
    abstract fun start()
    abstract fun stop()
    abstract fun disablePrediction()
    abstract fun pushSensorBulkData(data: ByteArray, bulk_data_item_count: Int): Int
    abstract fun process(hz: Int, imuConfig: Int, imuData: ByteArray, userCalibration: ByteArray?)
    abstract fun los(shouldCalcYpr: Boolean): LosData?
    abstract fun fusedSensor(type: SensorType): SensorData?
    abstract val userCalibrationTimestamp: Long
    abstract val userCalibration: String
    abstract val fusedYaw: Float
    abstract fun setMagneticDeclination(declinationDeg: Float)
}
