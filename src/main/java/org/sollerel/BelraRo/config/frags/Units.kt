package org.sollerel.BelraRo.config.frags

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.util.Unit
import org.sollerel.BelraRo.util.UnitPreference

/**
 * The measure units offered by the units page. Each is a [Unit] of the unit registry
 * (its name is what the unit settings store); most are the ones [UnitPreference] defines.
 */
object Units {
    @JvmField val METERS: Unit = UnitPreference.unitMeters
    @JvmField val KILOMETERS: Unit = UnitPreference.unitKilometers
    @JvmField val FEET: Unit = UnitPreference.unitFeet
    @JvmField val YARDS: Unit = UnitPreference.unitYards
    @JvmField val MILES: Unit = UnitPreference.unitMiles
    /**
     * NM and ft/s are looked up in the registry first. A new Unit is built only when none of that
     * name is registered. The factors are per meter and per m/s: 1852 m gives 1 NM, and 1 m/s
     * gives 3.2808 ft/s.
     */
    @JvmField val NAUTICAL_MILES: Unit = Unit.registry["NM"] ?: Unit("NM", R.string.unitNauticalMile, 1.0 / 1852.0)
    @JvmField val KMH: Unit = UnitPreference.unitKmh
    @JvmField val MPS: Unit = UnitPreference.unitMps
    @JvmField val MPH: Unit = UnitPreference.unitMph
    @JvmField val KNOTS: Unit = UnitPreference.unitKnots
    @JvmField val FPM: Unit = UnitPreference.unitFtPerMin
    @JvmField val FPS: Unit = Unit.registry["ft/s"] ?: Unit("ft/s", R.string.unitFootPerSecond, 3.280839895013123)
}
