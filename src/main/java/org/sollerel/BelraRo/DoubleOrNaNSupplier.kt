/*
 * Supplies the standard altitude derived from the location's pressure, or NaN when no pressure is
 * known.
 */
package org.sollerel.BelraRo

import org.sollerel.BelraRo.info.QnhManager

class DoubleOrNaNSupplier(private val location: SensorsLocation) : Function0<Any> {
    override fun invoke(): Double {
        val p = this.location.pressure
        return if (p != null) QnhManager.standardAltitude(p) else Double.NaN
    }
}
