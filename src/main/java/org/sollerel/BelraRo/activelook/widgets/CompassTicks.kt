/*
 * Draws a colour-7 circle on a cleared background, then marks one point on its rim with a colour-0
 * pixel between two colour-15 pixels.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.glasslib.Layout

internal class CompassTicks(private val compass: GWCompass, private val cx: Int, private val cy: Int, val r: Int) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = layout.run {
        setBackColor(0)
        drawCircle(cx, cy, r, 7)
        // The list holds only cy - r, the top of the circle, so exactly one mark is drawn.
        for (t in listOf(cy - r)) {
            drawPixel(cx, t, 0)
            drawPixel(cx, t + 1, 15)
            drawPixel(cx, t - 1, 15)
        }
    }
}
