/*
 * Shows climb or sink as a bar that grows up or down from a yellow midline, against green lines
 * above and red lines below that mark levels 1 to 4. setup builds the bar and the fixed lines
 * once, and it uses the same GWVarioGauge.gaugePercent mapping as update, so the bar reaches a
 * line when the averaged vario equals that level. update, run no faster than every 200 ms, reads
 * the average over the interval chosen in the "avg" setting and only moves and resizes the bar.
 */
package org.sollerel.BelraRo.zalrafen.widgets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sign
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.widgets.GWVarioGauge
import org.sollerel.BelraRo.config.AppConfig
import unnamed.IntervalSetting
import unnamed.MavColor
import unnamed.MavLine
import unnamed.MavRect
import unnamed.MavScreen
import unnamed.MavSnapshot
import unnamed.MavWidget
import unnamed.Sensors
import unnamed.WidgetSetting
import unnamed.XcMavFactory

class MavVarioColumn : MavWidget {

    companion object : XcMavFactory(R.string.wVarioColumnTitle, R.string.wVarioColumnDescription, 12)


    private val averageSetting = IntervalSetting("avg", R.string.widgetSettingsAvgInterval, 2000, IntervalSetting.intervalOptions, 0)
    override val mavSettings: List<WidgetSetting<out Any>> = listOf(averageSetting)

    override val mavMinimumMsRefresh: Long
        get() = 200

    private val varioBar = MavRect(1)
    private val lineMargin = 10f
    private val paint = Paint()

    /**
     * Picker sketch in proportional coordinates: a sample bar in the lower half, plus the same
     * level lines that setup draws.
     */
    override fun drawPreview(canvas: Canvas, widthPx: Int, heightPx: Int) = with(canvas) {
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL_AND_STROKE
        val x = widthPx.toFloat()
        val y = heightPx.toFloat()
        val halfHeight = y / 2f
        drawRect(x * (1.0f / 10f), halfHeight, x * (9.0f / 10f), y * 0.8f, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.3f * AppConfig.display().scaling
        paint.color = Color.YELLOW
        drawLine(0f, halfHeight, x, halfHeight, paint)
        for (lvl in 1..4) {
            val dy = ((GWVarioGauge.gaugePercent(lvl.toDouble()) / 100f) * halfHeight).roundToInt()
            paint.color = Color.GREEN
            val dx = (1f / 5f) * x
            val x2 = (4f / 5f) * x
            drawLine(dx, halfHeight - dy, x2, halfHeight - dy, paint)
            paint.color = Color.RED
            drawLine(dx, halfHeight + dy, x2, halfHeight + dy, paint)
        }

    }

    override fun update(hw: MavScreen, systemTimeMs: Long, snapshot: MavSnapshot) {
        val vario = Sensors.vario.average(averageSetting.value)

        // The comparison is false for NaN and for infinities, so those readings collapse the bar
        // to zero height.
        val barHeightPx = if (abs(vario) <= Double.MAX_VALUE) {
            (sign(vario) * (hw.height / 2f) * (GWVarioGauge.gaugePercent(vario) / 100.0f)).roundToInt()
        } else {
            null
        }

        varioBar.apply {
            if (barHeightPx == null) {
                setHeight(0f)
            } else {
                // A positive height grows upward, so the top moves to mid − h; a negative one
                // starts at the midline and grows down, and zero vario gives height 0. With screen
                // height 200 and a bar of −50 px, y is 100 and the height is 50.
                if (barHeightPx > 0) {
                    setY(hw.height / 2f - barHeightPx)
                } else {
                    setY(hw.height / 2f)
                }
                setHeight(abs(barHeightPx).toFloat())
            }

        }
    }

    override fun setup(hw: MavScreen) {
        val halfHeight = hw.height / 2f
        varioBar.apply {
            setColor(MavColor.White.argb())
            setFillColor(MavColor.White.argb())
            setWidth(hw.width - 16f)
            setX(8f)
            setY(halfHeight)
            // Placeholder height that the first update replaces.
            setHeight(50f)
        }
        hw.add(varioBar)
        val divider = MavLine(
            0f,
            halfHeight,
            hw.width - 1f,
            halfHeight
        ).apply {
            setColor(MavColor.Yellow.argb())
            lineWidth = 3
        }
        hw.add(divider)
        // Each level is mirrored: green at mid − dy and red at mid + dy, both inset by lineMargin
        // from the sides.
        for (lvl in 1..4) {
            val dy = ((GWVarioGauge.gaugePercent(lvl.toDouble()) / 100f) * halfHeight).roundToInt().toFloat()
            val greenLine = MavLine(
                lineMargin,
                halfHeight - dy,
                hw.width - lineMargin,
                halfHeight - dy,
            ).apply {
                setColor(MavColor.Green.argb())
                lineWidth = 3
            }
            hw.add(greenLine)
            val redLine = MavLine(
                lineMargin,
                halfHeight + dy,
                hw.width - lineMargin,
                halfHeight + dy
            ).apply {
                setColor(MavColor.Red.argb())
                lineWidth = 3
            }
            hw.add(redLine)
        }
    }
}
