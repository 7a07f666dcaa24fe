/*
 * Follows the same drawing path as ValueDrawAction: it passes the value's text and both colors to
 * ValueWidget.drawValueAt.
 */
package org.sollerel.BelraRo.widget

import org.sollerel.BelraRo.activelook.glasslib.Layout

class ValueDrawFallbackAction(private val widget: ValueWidget, private val value: ColoredValue, private val fg: Byte, private val bg: Byte) : (Layout) -> Unit {
    override fun invoke(layout: Layout) {
        ValueWidget.drawValueAt(widget, layout, value.value, fg, bg)
    }
}
