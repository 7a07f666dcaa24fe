/*
 * Builds an altitude suffix from an obstacle's heights. Each height that is present is formatted
 * with the altitude formatter and tagged AGL or AMSL, AGL first.
 */
package org.sollerel.BelraRo.airspace

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.util.UnitFormatter2

internal class AltitudeLabels(
    private val area: Obstacle,
) : Lambda<String>(0), () -> String {
    override fun invoke(): String {
        val parts = mutableListOf<String>()
        val heightAgl = area.heightAgl
        if (heightAgl != null) {
            val v = UnitFormatter2.altitude.formatValue(heightAgl)
            parts.add("${v.text}${v.unit.label} AGL")
        }
        val heightAmsl = area.heightAmsl
        if (heightAmsl != null) {
            val v = UnitFormatter2.altitude.formatValue(heightAmsl)
            parts.add("${v.text}${v.unit.label} AMSL")
        }
        // A leading space is added only when there is at least one part, giving " <agl> AGL /
        // <amsl> AMSL" when both are set; if both heights are null, the result is an empty string.
        return if (parts.isNotEmpty()) " " + parts.joinToString(" / ") else ""
    }
}
