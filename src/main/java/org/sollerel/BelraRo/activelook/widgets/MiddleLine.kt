/*
 * Clears the background and draws a colour-15 horizontal line across the full width, from x 0 to
 * width - 1, at row middle.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.glasslib.Layout

internal class MiddleLine(private val middle: Int) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = layout.run {
        setBackColor(0)
        drawLine(15, 0, middle, width - 1, middle)
    }
}
