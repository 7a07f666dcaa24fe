/*
 * Keeps an airspace only if it is valid during the given soon interval and its class code is not
 * 3.
 */
package org.sollerel.BelraRo.info

import org.sollerel.BelraRo.airspace.xcgson.DateRange
import org.sollerel.BelraRo.airspace.Airspace

class SoonAirspaceFilter(private val soonInterval: DateRange) : (Airspace) -> Boolean {
    override fun invoke(a: Airspace): Boolean {
        if (!a.isValidOn(soonInterval)) return false
        if (a.classCode == 3) return false
        return true
    }
}
