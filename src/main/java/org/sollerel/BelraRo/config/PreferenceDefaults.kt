package org.sollerel.BelraRo.config

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.Unit
import org.sollerel.BelraRo.util.UnitPreference

/** Default values of the [AppConfig] entries that are computed when first read. */
object PreferenceDefaults {
    /** Distance: metres, kilometres for longer distances. */
    @JvmField
    val distanceUnits: () -> Array<Unit> = { arrayOf(UnitPreference.unitMeters, UnitPreference.unitKilometers) }

    /**
     * Functions rather than arrays: each call builds a new array, so callers never share one
     * default array.
     */
    @JvmField
    val competitionDistanceUnits: () -> Array<Unit> = { arrayOf(UnitPreference.unitMeters, UnitPreference.unitKilometers) }

    @JvmField
    val relativeDistanceUnits: () -> Array<Unit> = { arrayOf(UnitPreference.unitKilometers) }

    @JvmField
    val altitudeUnits: () -> Array<Unit> = { arrayOf(UnitPreference.unitMeters) }

    @JvmField
    val airspaceAltitudeUnits: () -> Array<Unit> = { arrayOf(UnitPreference.unitMeters) }

    @JvmField
    val speedUnits: () -> Array<Unit> = { arrayOf(UnitPreference.unitKmh) }

    @JvmField
    val windSpeedUnit: () -> Array<Unit> = { arrayOf(UnitPreference.unitKmh) }

    @JvmField
    val verticalSpeedUnits: () -> Array<Unit> = { arrayOf(UnitPreference.unitMps) }

    /**
     * Each call gives a new WaypointFiles, so reads never share one default instance.
     */
    @JvmField
    val waypointFiles: () -> WaypointFiles = { WaypointFiles() }

    /** The live tracking quick messages offered before the pilot edits them: yes and no. */
    @JvmField
    val quickMessages: () -> Array<String> = {
        arrayOf(AppConfig.getString(R.string.dlgYes), AppConfig.getString(R.string.dlgNo))
    }
}
