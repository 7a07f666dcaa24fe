/*
 * Fills the layout with a background color and draws one line of text, sized and placed by
 * measureText to fit the layout.
 */
package org.sollerel.BelraRo.widget

import org.sollerel.BelraRo.activelook.glasslib.Layout

class LineLayoutAction(
    private val bg: Byte,
    private val line: String,
    private val fg: Byte,
) : (Layout) -> Unit {
    override fun invoke(layout: Layout) {
        with(layout) {
            setBackground(bg)
            val t = measureText(width, height, 2, 1, line)
            drawTextFg(t.x, t.y, fg, t.font, line)
        }
    }
}
