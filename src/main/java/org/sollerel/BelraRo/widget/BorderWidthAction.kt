/*
 * Draws the value's left bitmap as an icon of width bwidth that spans the full layout height.
 */
package org.sollerel.BelraRo.widget

import org.sollerel.BelraRo.activelook.glasslib.Layout

class BorderWidthAction(private val bwidth: Int, private val value: ColoredValue) : (Layout) -> Unit {
    override fun invoke(layout: Layout) {
        layout.addIcon(bwidth, layout.height, value.bitmapLeft)
    }

}
