/*
 * drawMap fits two status lines to the widget width and centres them as a block, both horizontally
 * and vertically. Settings come from buildSettings(false), and both auto-zoom setters are left
 * empty.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.theme.Theme
import org.sollerel.BelraRo.widget.MapWidget
import unnamed.AutoZoomMode
import unnamed.MapExtras
import unnamed.MapState
import unnamed.WidgetInfo
import unnamed.WidgetSetting

/**
 * Map widget that draws labels showing whether the canvas and the view are hardware accelerated.
 */
class WDebugHwAccTestMap(context: Context) : MapWidget(context) {

    companion object : WidgetInfo(
        R.string.debug_wDebugHwAccTestMap,
        R.string.debug_wDebugHwAccTestMapDescription,
        12
    )

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textAlign = Paint.Align.CENTER
        this.color = Color.RED
        this.isFakeBoldText = true
    }

    override val settings: List<WidgetSetting> = buildSettings(false)

    override fun drawMap(canvas: Canvas, theme: Theme, mapState: MapState, extra: MapExtras) {
        val lines = listOfNotNull(
            "Canvas.isHardwareAccelerated() = ${canvas.isHardwareAccelerated}",
            "View.isHardwareAccelerated() = ${this.isHardwareAccelerated}"
        )
        val sf = resources.displayMetrics.density
        // The text size starts at 16 dp converted to pixels, and it is shrunk only when the widest
        // line exceeds the width minus that same amount.
        val maxWPx = 16f * sf
        val maxWidth = width.toFloat() - maxWPx
        textPaint.textSize = maxWPx
        val observedWidth = lines.maxOf { textPaint.measureText(it) }
        if (observedWidth > maxWidth && observedWidth > 0f)
            // The size scales in proportion to the overflow: with maxWPx 32, a widest line of 400
            // px and maxWidth 300, the size becomes 300/400*32 = 24.
            textPaint.textSize = maxWidth / observedWidth * maxWPx
        val lineHeight = textPaint.descent() - textPaint.ascent()
        val gap = 6f * sf
        // The block height adds every line height and the gaps between lines. Starting at half the
        // leftover space minus the negative ascent places the first baseline so the whole block is
        // vertically centred.
        val fontHeight = (lines.size - 1) * gap + lines.size * lineHeight
        val xOffset = width.toFloat()*0.5f
        var yOffset = (height.toFloat() - fontHeight)*0.5f - textPaint.ascent()
        lines.forEach {
            canvas.drawText(it, xOffset, yOffset, textPaint)
            yOffset += lineHeight + gap
        }
    }

    // No auto-zooming
    override fun setAutoZoom(az: AutoZoomMode) {}
    override fun setAutoZoomWithoutLocation(az: AutoZoomMode) {}
}
