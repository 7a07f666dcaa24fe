package org.sollerel.BelraRo.config.frags

import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Unit
import org.sollerel.BelraRo.util.UnitFormatter2
import org.sollerel.BelraRo.util.UnitPreference
import java.util.Locale
import kotlin.math.abs

/**
 * Value formatting in the units the user picked (the settings pages' summaries), and
 * [reload], which hands the unit settings to the app's [UnitPreference]s.
 */
object Formats {

    /** Formats a value given in SI units (m, m/s) in the first unit of [units]. */
    class ValueFormat(private val units: () -> UnitPreference, private val decimals: Int) {
        fun formatValue(value: Double, addUpDownArrow: Boolean = true): String {
            val unit = units().primary
            val scaled = value * unit.factor
            // With the arrow, the sign moves into the arrow and the number prints unsigned. For
            // example, scaled -2.5 with 1 decimal gives "↓2.5" and the label. The decimal
            // separator follows the default locale.
            val number = String.format(Locale.getDefault(), "%.${decimals}f", if (addUpDownArrow) abs(scaled) else scaled)
            val arrow = when {
                !addUpDownArrow -> ""
                // The arrow follows the sign of the unrounded scaled value, so 0.02 with 0
                // decimals still gives "↑0". Only an exact zero gets no arrow.
                scaled > 0 -> "\u2191"
                scaled < 0 -> "\u2193"
                else -> ""
            }
            return "$arrow$number ${unit.label}"
        }

        fun format(value: Number, addUpDownArrow: Boolean): String = formatValue(value.toDouble(), addUpDownArrow)
    }

    /**
     * The unit holders are read through lambdas on every call, so a later [reload] changes the
     * output without rebuilding these formatters.
     */
    @JvmField val varioFormatter = ValueFormat({ UnitPreference.vario }, 1)
    @JvmField val speed = ValueFormat({ UnitPreference.speed }, 0)
    @JvmField val altitude = ValueFormat({ UnitPreference.altitude }, 0)
    /** Distances such as the triangle closing distance (meters). */
    @JvmField val pointsFormatter = ValueFormat({ UnitPreference.distance }, 0)

    @JvmStatic
    fun formatDuration(msec: Long): String = UnitFormatter2.formatDuration(msec, "")

    /** Applies the unit settings to the unit holders the formatters read. */
    @JvmStatic
    fun reload() {
        // Altitude and height share one setting, as do the three speeds, and vario and vertical
        // speed. distanceLong and distanceMeters each have their own setting.
        val distance: Array<Unit> = AppConfig.unitDistance.value
        val altitude: Array<Unit> = AppConfig.unitAltitude.value
        val speed: Array<Unit> = AppConfig.unitSpeed.value
        val vertical: Array<Unit> = AppConfig.unitVerticalSpeed.value
        UnitPreference.distance.setUnits(distance)
        UnitPreference.distanceLong.setUnits(AppConfig.unitCompetitionDistance.value)
        UnitPreference.distanceMeters.setUnits(AppConfig.prefRelativeDistanceUnits.value)
        UnitPreference.altitude.setUnits(altitude)
        UnitPreference.height.setUnits(altitude)
        UnitPreference.speed.setUnits(speed)
        UnitPreference.groundSpeed.setUnits(speed)
        UnitPreference.airSpeed.setUnits(speed)
        UnitPreference.vario.setUnits(vertical)
        UnitPreference.verticalSpeed.setUnits(vertical)
    }
}
