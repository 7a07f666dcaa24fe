/*
 * Draws the widget title as a header section, then moves the shared top and height counters so
 * that later sections start below it.
 */
package org.sollerel.BelraRo.widget

import kotlin.jvm.internal.Ref
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.activelook.glasslib.Layout
import java.text.Normalizer

class TitleLayoutAction(
    private val widget: TextWidget,
    private val canvas: Canvas2,
    private val top: Ref.IntRef,
    private val height: Ref.IntRef,
) : (Layout) -> Unit {
    override fun invoke(layout: Layout) {
        // NFD splits accents from their base letters and the regex drops every non-ASCII
        // character, so "Début" becomes "Debut".
        val t = Normalizer
            .normalize(widget.title, Normalizer.Form.NFD)
            .replace("[^\\p{ASCII}]".toRegex(), "")
        val f = canvas.measureText(layout.width, layout.height, 2, 1, t)
        layout.drawText(f.x, f.y, 15, f.font, t)
        top.element += layout.height
        height.element -= layout.height
    }
}
