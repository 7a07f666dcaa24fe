/*
 * Queues a gauge command centred in the layout, with its start, end and direction chosen by the
 * sign of vario. It then draws a short colour-7 line at the left end of the centre row.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.glasslib.Layout
import org.sollerel.BelraRo.activelook.glasslib.LayoutGauge

internal class VarioArcDraw(
    private val vario: Double,
    private val r: Int,
    private val rin: Int,
    private val value: Int
) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = layout.run {
        // A vario of zero or more uses 5 to 12; a negative vario uses 4 to 13.
        val (pStart, pEnd) = when {
            vario >= 0 -> 5 to 12
            else -> 4 to 13
        }
        val cx = width / 2
        val cy = height / 2
        // The gauge is appended to commands directly; its last flag is true for zero or positive
        // vario.
        commands += LayoutGauge(cx, cy, r, rin, pStart, pEnd, value, vario >= 0)
        drawLine(7, 0, cy, 8, cy)
    }
}
