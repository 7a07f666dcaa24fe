/*
 * Drives a native sensor-fusion library through JNI behind the BaseSensorsFusionManager interface.
 * Calls must come in order: start loads and initialises the native side, process sends calibration
 * data, and only then do los and fusedSensor return values; until both running and calibrated are
 * true they return null. stop clears both flags and terminates the native fusion. losMatrix,
 * sensorData and sensorTimestamp are preallocated output buffers that the native calls fill on
 * every query. Prediction is turned off on each start.
 */
package com.zalrafen.evskit.android.internal.platform

import com.zalrafen.evskit.android.Evs

import com.zalrafen.evskit.android.BaseSensorsFusionManager
import com.zalrafen.evskit.android.LosData
import com.zalrafen.evskit.android.SensorData
import com.zalrafen.evskit.android.SensorType

internal class EvsSensorsFusionManager : BaseSensorsFusionManager() {
    private var running = false
    private var calibrated = false

    private lateinit var losMatrix: FloatArray
    private lateinit var sensorData: FloatArray
    private lateinit var sensorTimestamp: LongArray

    /**
     * -1 means no prediction constant is set; start forwards it to the native side only when it
     * holds some other value.
     */
    private var predictionConst: Long = -1
    /**
     * Native return code from the last process call; stop resets it to -1.
     */
    private var calibrationResult: Int = -1

    /**
     * Caches losMatrix[3] from the last los call, on success or failure, and is what fusedYaw
     * reports; it is -1 before any los call.
     */
    private var lastYaw: Float = -1f

    init {
        losMatrix = FloatArray(9)
        sensorData = FloatArray(9)
        sensorTimestamp = LongArray(1)
    }

    override fun start() {
        if (this.running)
            return
        this.running = true; this.calibrated = false
        // The JNI library must be loaded before any external function below is called, so this
        // precedes initNativeSensorFusion.
        System.loadLibrary("EvsSensors_jni")
        initNativeSensorFusion()

        predictionConst.takeIf { it != -1L }?.let {
            predictionConst = it
            if (running)
                set_prediction_const(it)
        }

        // Runs on every start after any stored constant is applied, so prediction always begins
        // disabled.
        disablePrediction()
    }

    override fun stop() {
        if (!this.running)
            return
        this.running = false; this.calibrated = false
        this.calibrationResult = -1
        terminateNativeSensorFusion()
    }

    override fun disablePrediction() {
        if (running)
            enable_prediction(false)
    }

    override fun pushSensorBulkData(
        data: ByteArray,
        bulk_data_item_count: Int
    ): Int {
        // error code returned while the fusion is not started
        if (!running)
            return 12
        // Uses System.nanoTime, the same monotonic clock used for the los and fusedSensor queries.
        return push_sensor_bulk_data(
            System.nanoTime(),
            data,
            bulk_data_item_count,
            data.size
        )
    }

    override fun process(
        hz: Int,
        imuConfig: Int,
        imuData: ByteArray,
        userCalibration: ByteArray?
    ) {
        if (!running)
            return
        // imuConfig 0 maps to 1 and any other value maps to 2; for example, imuConfig 3 gives 2.
        // The result is passed as calibration_mununted.
        val glassesType = if (imuConfig == 0) 1 else 2

        this.calibrationResult = if (userCalibration == null) {
            // Without a user calibration, the empty JSON object "{}" is sent with length 2, its
            // UTF-8 byte count, so the native side still receives a buffer.
            set_sensorscalibration_data_ext(
                imuData,
                imuData.size,
                "{}".toByteArray(Charsets.UTF_8),
                2,
                glassesType,
                hz.toFloat()
            )
        } else {
            set_sensorscalibration_data_ext(
                imuData,
                imuData.size,
                userCalibration,
                userCalibration.size,
                glassesType,
                hz.toFloat()
            )
        }
        val logger = Evs.logger
        logger?.info(
            "LOS",
            "set_sensorscalibration_data -> ${calibrationResult}"
        )

        // Set whatever calibrationResult holds, so los and fusedSensor query the native side even
        // if calibration returned an error code.
        this.calibrated = true
    }

    override fun los(shouldCalcYpr: Boolean): LosData? {
        try {
            // Returns null when not running, not yet calibrated, when get_fused_los returns false,
            // or when an exception is caught.
            if (running && calibrated) {
                if (get_fused_los(
                        System.nanoTime(),
                        losMatrix,
                        true,
                        shouldCalcYpr
                    )
                ) {
                    // Logging only when index 3 changes means a repeated value is logged once, not
                    // on every frame.
                    if (lastYaw != losMatrix.get(3)) {
                        lastYaw = losMatrix.get(3)

                        Evs.logger?.info("EvsSensorsFusionManager", "get_fused_los OK $lastYaw :-)")
                    }
                    // Each call passes the same losMatrix array instance, the one the native call
                    // has just filled.
                    return LosData(losMatrix, shouldCalcYpr, 6)
                } else {
                    // Even on failure, whatever the native call left at index 3 becomes lastYaw,
                    // and therefore fusedYaw.
                    if (lastYaw != losMatrix[3]) {
                        lastYaw = losMatrix.get(3)

                        Evs.logger?.error("EvsSensorsFusionManager", "get_fused_los err ${lastYaw}")
                    }
                }
            }
        } catch (e: Exception) {
            Evs.logger?.error("Exception", e.stackTraceToString())
        }
        return null
    }

    override fun fusedSensor(type: SensorType): SensorData? {
        try {
            if (running && calibrated &&
                get_fused_sensor(
                    System.nanoTime(),
                    sensorData,
                    sensorTimestamp,
                    type.code()
                )
            ) {
                // The timestamp comes from sensorTimestamp[0]; sensorData indexes 2, 3, 4 and then
                // 1 fill the SensorData fields in that order, and index 0 is not read.
                return SensorData(
                    sensorTimestamp[0],
                    type,
                    sensorData[2],
                    sensorData[3],
                    sensorData[4],
                    sensorData[1]
                )
            }
        } catch (e: Exception) {
            Evs.logger?.error("Exception", e.stackTraceToString())
        }
        return null
    }

    override val userCalibrationTimestamp: Long
        get() = get_user_calibration_timestamp()


    override val userCalibration: String
        get() {
            val userCalibrationSize =
                get_user_calibration_size()
            // A reported size of zero or less yields an empty string; otherwise the buffer is
            // sized exactly to the reported byte count and decoded as UTF-8.
            if (userCalibrationSize <= 0)
                return ""
            val tmp_buffer = ByteArray(size = userCalibrationSize)
            get_user_calibration_data(tmp_buffer)
            return String(
                bytes = tmp_buffer,
                charset = Charsets.UTF_8
            )
        }

    override val fusedYaw: Float
        get(): Float {
            return lastYaw
        }

    override fun setMagneticDeclination(declinationDeg: Float) {
        // Converts degrees to radians before the native call; for example, 10 degrees becomes
        // about 0.1745. There is no running check.
        set_magnetic_declination(Math.toRadians(declinationDeg.toDouble()).toFloat())
    }

    /**
     * Bound to the EvsSensors_jni library that start loads; calling any of these before that load
     * fails.
     */
    private external fun push_sensor_bulk_data(
        system_timestamp: Long,
        data: ByteArray?,
        offset: Int,
        size: Int
    ): Int

    private external fun get_fused_sensor(
        timestamp: Long,
        sensor: FloatArray?,
        ret_timestamp: LongArray?,
        sType: Int
    ): Boolean

    private external fun get_fused_los(
        timestamp: Long, los: FloatArray?,
        shouldCalcQuaternion: Boolean,
        shouldCalcYPR: Boolean
    ): Boolean

    private external fun set_magnetic_declination(
        declinationRad: Float
    )

    private external fun set_prediction_const(prediction_const: Long)
    private external fun enable_prediction(on: Boolean)

    private external fun get_user_calibration_size(): Int
    private external fun get_user_calibration_data(json: ByteArray?): Boolean
    private external fun get_user_calibration_timestamp(): Long
    private external fun initNativeSensorFusion()
    private external fun terminateNativeSensorFusion()
    private external fun set_sensorscalibration_data_ext(
        det_calibration_file: ByteArray,
        det_calibration_file_length: Int,
        user_calibration_file: ByteArray?,
        user_calibration_file_length: Int,
        calibration_mununted: Int,
        sample_rate: Float
    ): Int
}
