/*
 * Draws a unit label. A two-line unit is stacked around the vertical center with a rule between
 * its lines, and a one-line unit sits on the given baseline.
 */
package org.sollerel.BelraRo.widget

import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.activelook.glasslib.Layout
import org.sollerel.BelraRo.activelook.glasslib.TextBounds
import org.sollerel.BelraRo.util.Unit
import kotlin.math.min

class UnitLayoutAction(
    private val bg: Byte,
    private val unit: Unit,
    private val canvas: Canvas2,
    private val fontPos: TextBounds,
    private val unitWidth: Int,
    private val baseline: Int,
) : (Layout) -> kotlin.Unit {
    override fun invoke(layout: Layout) {
        layout.setBackground(bg)
        if (unit.lines.size == 2) {
            val t0 = unit.lines[0]
            val w0 = canvas.measureWidth(fontPos.font, t0)
            // Centers each line within unitWidth. For example, unitWidth 20 and text width 12 give
            // x0 = 4.
            val x0 = unitWidth / 2 - w0 / 2
            val y1 = layout.height / 2
            val y0 = y1 - fontPos.baseline
            layout.drawText(x0, y0, 8, fontPos.font, unit.lines[0])
            val t1 = unit.lines[1]
            val w1 = canvas.measureWidth(fontPos.font, t1)
            val x1 = unitWidth / 2 - w1 / 2
            layout.drawText(x1, y1, 8, fontPos.font, unit.lines[1])
            // The rule starts at the smaller of x0 and x1, which is the left edge of the wider
            // line, at row y1.
            layout.fillRect(8, min(x0, x1), y1, unitWidth - min(x0, x1), y1)

        } else {
            // For example, baseline 30, fontPos.baseline 12 and fontPos.y 2 give y = 20, and the
            // text is drawn at 22.
            val y = baseline - (fontPos.baseline - fontPos.y)
            layout.drawText(fontPos.x, y + fontPos.y, 8, fontPos.font, unit.lines[0])
        }
    }
}
