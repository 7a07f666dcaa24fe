/*
 * Turns an airspace into a height warning when its closest point lies within maxDistance of the
 * current geo position, and into null otherwise, so it can serve as a mapNotNull-style mapper.
 */
package org.sollerel.BelraRo.info

import geodesy.Geodesy
import org.sollerel.BelraRo.SensorsLocation
import org.sollerel.BelraRo.airspace.Airspace
import org.sollerel.BelraRo.util.NativeLibrary

class NearbyAirspaceMapper(
    private val loc: SensorsLocation,
    private val maxDistance: Double,
    private val gnd: Double
) : (Airspace) -> AirspaceHeightWarning? {
    override fun invoke(a: Airspace): AirspaceHeightWarning? {
        val b = a.closestPoint(loc.geoZone.x, loc.geoZone.y, maxDistance) ?: return null
        var gndHeight = b.altitude
        // A point altitude of zero or below falls back to the given ground height; otherwise the
        // ground elevation at that point is looked up.
        if (gndHeight <= 0) gndHeight = gnd
        else gndHeight = NativeLibrary.getElevation(b.position.toLonLat())
        val upperHeightAMSL = a.upperLimit.toAmsl(gndHeight, loc)
        val lowerHeightAMSL = a.lowerLimit.toAmsl(gndHeight, loc)
        val upper = a.upperLimit.format(gndHeight, loc)
        // A lower limit above 3000 AMSL is shown as "∞" instead of formatted text.
        val lower = if (lowerHeightAMSL > 3000) "∞" else a.lowerLimit.format(gndHeight, loc)
        val bearing = Geodesy.sphericalBearingBetween(loc.coord, b.position.toLonLat()).toFloat()

        // signed distance to the boundary, limits, bearing to the boundary, limits text, altitude
        return AirspaceHeightWarning(
            a,
            b.altitude,
            lowerHeightAMSL,
            upperHeightAMSL,
            bearing,
            "$upper - $lower",
            loc.altGps
        )
    }
}
