/*
 * Draws horizontal airspace text as a symbol for its first character followed by the remaining
 * characters. Both are sized from one fitText result, on a background coloured by the horizontal
 * warning.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.GlassManager
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.activelook.glasslib.Layout

internal class HorizontalAirspaceText(
    private val canvas: Canvas2,
    private val hText: String,
    private val widget: GWAirspaceWidget,
    private val warnHoriz: Boolean) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = layout.run {
        // The width is reduced by 3 to allow for the left margin the symbol starts at.
        val hRect = canvas.fitText(width - 3, height, 1, 2, hText)
        // An empty text or an unmapped prefix falls back to the "?" symbol.
        val hElement = widget.prefixSymbols[hText.take(1)] ?: "?"
        // A font with no entry in commandSizes falls back to size 22.
        val hElementCmdSize = GlassManager.commandSizes[hRect.font] ?: 22.toByte()
        val hlElement = canvas.textWidth(hElementCmdSize, hElement)
        setBackColor(if(warnHoriz) 2 else 0)
        drawSymbol(3, hRect.y, 15, hElementCmdSize, hElement)
        // The text starts after a 3 px margin, the symbol width and a 3 px gap; for example, a
        // symbol width of 10 puts it at x 16.
        drawText(3+hlElement+3, hRect.y, 15, hRect.font, hText.drop(1))
    }
}
