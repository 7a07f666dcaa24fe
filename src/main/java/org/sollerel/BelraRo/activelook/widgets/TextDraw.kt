/*
 * Lets the layout choose a position and font for the text within its full width and height, then
 * draws the text there in colour 15.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.glasslib.Layout

internal class TextDraw(private val text: String) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = layout.run {
        val rect = placeText(width, height, 2, 2, text)
        drawText(rect.x, rect.y, 15, rect.font, text)
    }
}
