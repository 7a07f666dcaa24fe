/*
 * Renders a name label into a layout. The canvas picks the font and vertical position, and the
 * warning flags and draw type choose the background and frame.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.activelook.glasslib.Layout
import org.sollerel.BelraRo.widget.w.DrawType

internal class DrawNamedLabel(
    private val canvas: Canvas2,
    private val name: String,
    private val warnVert: Boolean,
    private val warnHoriz: Boolean,
    private val drawType: DrawType
) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = with(layout) {
        val rect = canvas.fitText(width, height, 1, 2, name)
        // The background is colour 2 only when both warnings are set; either warning alone keeps
        // colour 0.
        setBackColor(if (warnVert && warnHoriz) 2 else 0)
        if (drawType == DrawType.GREEN) {
            drawFrame(width - 1, height - 1)
        }
        // The text always starts at x 0, using the y and font that fitText returned for the full
        // layout size.
        drawText(0, rect.y, 15, rect.font, name)
    }
}
