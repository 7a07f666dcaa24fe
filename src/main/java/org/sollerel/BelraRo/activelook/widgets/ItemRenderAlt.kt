/*
 * Passes the layout to the status element's draw as the run receiver, so drawing goes into that
 * same layout.
 */
package org.sollerel.BelraRo.activelook.widgets

import kotlin.jvm.internal.Lambda
import org.sollerel.BelraRo.activelook.glasslib.Layout

internal class ItemRenderAlt(private val item: GWStatusElement) : Lambda<Unit>(1), (Layout) -> Unit {
    override fun invoke(layout: Layout): Unit = layout.run { item.draw(this) }
}
