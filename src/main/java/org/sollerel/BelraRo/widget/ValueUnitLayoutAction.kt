package org.sollerel.BelraRo.widget

import org.sollerel.BelraRo.activelook.glasslib.Layout

/** Draws the value of a ValueWidget beside its unit on the glasses; gives the baseline of the value text, that the unit is aligned to. */
class ValueUnitLayoutAction(private val widget: ValueWidget, private val value: ColoredValue, private val fg: Byte, private val bg: Byte) : (Layout) -> Int {
    override fun invoke(layout: Layout): Int {
        // Only the number is drawn here. The caller aligns the unit to the returned baseline.
        return ValueWidget.drawValueAt(widget, layout, value.value, fg, bg)
    }
}
