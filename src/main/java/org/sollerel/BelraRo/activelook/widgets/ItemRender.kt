/*
 * Adapts a status element to a layout callback by passing the layout straight to the element's
 * draw method.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.glasslib.Layout

internal class ItemRender(private val item: GWStatusElement) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = item.draw(layout)
}
