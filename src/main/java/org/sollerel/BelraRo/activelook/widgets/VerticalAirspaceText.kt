/*
 * Vertical counterpart of the horizontal airspace text: the vertical warning flag picks the
 * background colour, and the size of the prefix symbol comes from the fitted font.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.GlassManager
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.activelook.glasslib.Layout

/**
 * Draws the symbol for the first character of [vText], followed by the rest of the text.
 */
internal class VerticalAirspaceText(
    private val canvas: Canvas2,
    private val vText: String,
    private val widget: GWAirspaceWidget,
    private val warnVert: Boolean
) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = with(layout) {
        // Fits the whole string, prefix included, into the width minus 3.
        val vRect = canvas.fitText(width - 3, height, 1, 2, vText)
        val vElement = widget.prefixSymbols[vText.take(1)] ?: "?"
        // A font with no mapping falls back to size 22; an empty vText already gave the "?"
        // symbol.
        val vElementCmdSize = GlassManager.commandSizes[vRect.font] ?: 22.toByte()
        val vlElement = canvas.textWidth(vElementCmdSize, vElement)
        setBackColor(if (warnVert) 2 else 0)
        drawSymbol(3, vRect.y, 15, vElementCmdSize, vElement)
        // The x position is the symbol width plus 3 with no leading margin; for example, width 10
        // gives x 13, where a symbol drawn from x 3 ends.
        drawText(vlElement + 3, vRect.y, 15, vRect.font, vText.drop(1))
    }
}
