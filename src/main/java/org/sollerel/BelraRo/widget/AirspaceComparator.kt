/*
 * Orders airspaces for display: those valid on the given date range come first, then lower upper
 * limit in meters, then name.
 */
package org.sollerel.BelraRo.widget

import org.sollerel.BelraRo.airspace.xcgson.DateRange
import org.sollerel.BelraRo.airspace.Airspace

class AirspaceComparator(private val today: DateRange) : (Airspace, Airspace) -> Int {
    override fun invoke(t1: Airspace, t2: Airspace): Int {
        if (t1.isValidOn(today) && !t2.isValidOn(today)) return -1
        if (!t1.isValidOn(today) && t2.isValidOn(today)) return 1

        // For example, upper limits of 1000 and 2500 return -1, so the lower ceiling sorts first.
        return if ((t1.upperLimit.limitMeters < t2.upperLimit.limitMeters))
            -1
        else if (t1.upperLimit.limitMeters > t2.upperLimit.limitMeters)
            1
        else
            t1.name.compareTo(t2.name)
    }
}
