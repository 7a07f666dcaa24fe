package org.sollerel.BelraRo.info

import org.sollerel.BelraRo.SensorsLocation
import org.sollerel.BelraRo.airspace.Airspace
import org.sollerel.BelraRo.airspace.xcgson.DateRange
import org.sollerel.BelraRo.util.NativeLibrary

/**
 * The airspace query of each fix (the shrinker had filed it as mlkit_vision_barcode.za_2 a/b):
 * [nearby] measures the airspaces around the fix, [classify] sorts them for the alerts and the
 * airspace widgets.
 */
object AirspaceClassifier {
    /**
     * The airspaces of [airspaces] that are valid within [window] and whose boundary is within
     * [maxDistance] m of [loc], each with its distance, its limits over the local ground and its level.
     */
    @JvmStatic
    fun nearby(airspaces: List<Airspace>, maxDistance: Double, loc: SensorsLocation, window: DateRange): ArrayList<AirspaceHeightWarning> {
        // The ground elevation is looked up once per call and shared by all airspaces.
        val gnd = NativeLibrary.getElevation(loc.coord)
        // Filtering first means only airspaces valid in the window get measured. Airspaces the
        // mapper returns null for are dropped.
        return airspaces.filter(SoonAirspaceFilter(window)).mapNotNullTo(ArrayList(), NearbyAirspaceMapper(loc, maxDistance, gnd))
    }

    /**
     * Sorts the measured airspaces: surrounding = those the glider is in (horizontally and between
     * their limits), others = those straight above or below it, nearby = those beside it (nearest
     * first), warnings = those of level ORANGE or worse (most severe first), inside = those whose
     * level is INSIDE (the airspace alert).
     */
    @JvmStatic
    fun classify(items: List<AirspaceHeightWarning>): AirspaceResult {
        // The lists overlap: an item in surrounding or others can also be in warnings and inside.
        val surrounding = items.filter { it.distance <= 0.0 && it.position == 2 }.sortedBy { it.riskScore }
        val others = items.filter { it.distance <= 0.0 && it.position != 2 }.sortedBy { it.distanceToEdge }
        val nearby = items.filter { it.distance > 0.0 }.sortedBy { it.distance }
        // This relies on the declaration order INFO < ORANGE < RED < INSIDE: ORANGE, RED and
        // INSIDE pass, and INSIDE sorts first.
        val warnings = items.filter { it.level >= AirspaceLevel.ORANGE }
            .sortedWith(compareByDescending<AirspaceHeightWarning> { it.level }.thenBy { it.riskScore })
        // Kept in input order, not sorted.
        val inside = items.filter { it.level == AirspaceLevel.INSIDE }
        return AirspaceResult(surrounding, others, nearby, warnings, inside)
    }
}
