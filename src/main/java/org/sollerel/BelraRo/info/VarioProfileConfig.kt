/*
 * Turns a climb rate into tone settings using the profile table. The instance interpolate treats
 * the points as sorted by ascending lift and delegates to the two-point interpolate in the
 * companion. The shared Json instance skips unknown keys and writes default values.
 */
package org.sollerel.BelraRo.info

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.math.roundToInt

/**
 * The custom vario sound profile: tone frequency, beep cycle and duty for a table of climb
 * rates (lift), interpolated linearly between the points.
 */
@Serializable
data class VarioProfileConfig(
    val points: List<@Serializable(with = VarioProfileConfigPointSerializer::class) VarioProfileConfigPoint>
) {
    /**
     * Empty tables fall back to defaultPoint and a single point is used alone. Outside the table,
     * the two end points are extrapolated, and an exact match on a lower point returns it
     * unchanged. Example: with points at lift 0 (freq 440) and lift 2 (freq 640), lift 1 gives t =
     * 0.5 and freq 540.
     */
    fun interpolate(lift: Double): VarioProfileConfigPoint {
        val table = points
        if (table.isEmpty()) {
            return VarioProfileConfigPoint.copy(defaultPoint, lift, 0, 0, 0, 14)
        }
        if (table.size == 1) {
            return VarioProfileConfigPoint.copy(table.first(), lift, 0, 0, 0, 14)
        }
        if (lift < table.first().lift) {
            return interpolate(table[0], table[1], lift)
        }
        if (lift > table.last().lift) {
            return interpolate(table[table.lastIndex - 1], table.last(), lift)
        }
        for ((lower, upper) in table.zipWithNext()) {
            val lowerLift = lower.lift
            if (lowerLift == lift) {
                return lower
            }
            if (lift > lowerLift && lift < upper.lift) {
                return interpolate(lower, upper, lift)
            }
        }
        // Reached when lift equals the last point's lift. There t = 1, which yields the last
        // point's values.
        return interpolate(table[table.lastIndex - 1], table.last(), lift)
    }

    override fun toString(): String = "VarioProfileConfig(confTable=$points)"

    companion object {
        @JvmField
        val defaultPoint = VarioProfileConfigPoint(0.0, 440, 100, 0)

        @JvmField
        val JSON = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        /** The point at lift on the line through a and b (extrapolated outside them). */
        @JvmStatic
        fun interpolate(a: VarioProfileConfigPoint, b: VarioProfileConfigPoint, lift: Double): VarioProfileConfigPoint {
            val span = b.lift - a.lift
            // Two points with the same lift give t = 0, which avoids dividing by zero and returns
            // a's values.
            val t = if (span == 0.0) 0.0 else (lift - a.lift) / span
            return VarioProfileConfigPoint(
                lift,
                (a.freq + (b.freq - a.freq) * t).roundToInt(),
                (a.cycleMs + (b.cycleMs - a.cycleMs) * t).roundToInt(),
                (a.duty + (b.duty - a.duty) * t).roundToInt()
            )
        }
    }
}
