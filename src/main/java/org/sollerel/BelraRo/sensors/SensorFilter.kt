package org.sollerel.BelraRo.sensors

import kotlinx.serialization.Serializable

/** What the flight model takes from a sensor (the order is the one of R.array.sensorFilterTypes and sensorFilterTypesLongerNames). */
@Serializable
enum class SensorFilter {
    /**
     * Ordinals index R.array.sensorFilterTypes and sensorFilterTypesLongerNames, so new filters
     * belong at the end and the arrays must follow any reordering.
     */
    GPS,
    BARO,
    COMPASS,
    FLARM,
    WIND,
    AIRSPEED,
    TEMPERATURE,
    BATTERY;

    companion object {
        /** Position and pressure: what an external vario usually gives. */
        @JvmField
        val defaultFilter: Set<SensorFilter> = setOf(GPS, BARO)
    }
}

/** A sensor configuration that is a Bluetooth device. */
interface BluetoothSensor {
    val btAddress: String
}

/** The configured sensors (preference AppConfig.sensors). */
@Serializable
data class SensorCollection(val sensors: List<SensorConfig>) : Iterable<SensorConfig> {
    override fun iterator(): Iterator<SensorConfig> = sensors.iterator()

    /** True when some configured sensor (internal or external) gives pressure (the acoustic vario needs one). */
    fun hasBaro(): Boolean = sensors.any { SensorFilter.BARO in it.filters }

    /** True when a Digifly instrument (device name "Digifly...") is among the Bluetooth sensors. */
    fun hasDigiflySensor(): Boolean = sensors.any {
        (it is SensorConfig.BluetoothConfig && it.name.startsWith("Digifly")) ||
            (it is SensorConfig.BluetoothLeConfig && it.name.startsWith("Digifly"))
    }
}
