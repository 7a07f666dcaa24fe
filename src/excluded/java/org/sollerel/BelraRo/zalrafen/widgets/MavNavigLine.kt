/*
 * Draws a scrolling heading strip. A smoothed heading chooses which part of a 45-pixels-per-degree
 * scale is shown, and markers for ground course, the navigation target and wind are placed along
 * that scale. setup builds each path once in widget-local coordinates and adds it to the screen.
 * update, run no faster than every 40 ms, only moves, relabels, shows or hides those paths. An
 * angle maps to x = angleDiff(angle, headingDeg) × 45, so headingDeg is the angle at the left
 * edge; the scale fills the upper half, and the markers are shifted down by halfHeight.
 */
package org.sollerel.BelraRo.zalrafen.widgets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.widget.w.WCompass
import unnamed.AngleSample
import unnamed.AngleSmoother
import unnamed.FontUsage
import unnamed.HorizontalAlign
import unnamed.MavColor
import unnamed.MavPath
import unnamed.MavScreen
import unnamed.MavSnapshot
import unnamed.MavText
import unnamed.MavWidget
import unnamed.NavigationMode
import unnamed.PivotMode
import unnamed.Sensors
import unnamed.WidgetSetting
import unnamed.XcMavFactory

class MavNavigLine : MavWidget {

    companion object : XcMavFactory(R.string.mavNavigLine, R.string.mavNavigLineDescr, 12) {
        /**
         * Wraps a − b into [-180, 180) when a − b is above -540. For example, a = 10 and b = 350
         * give (−340 + 540) % 360 − 180 = 20.
         */
        fun angleDiff(a: Float, b: Float): Float {
            return (((a - b) + 180 + 360) % 360) - 180
        }
    }

    private var halfHeight = 0f

    private val tickPath = MavPath()

    private val labelStep = 10
    private val leftLabel = MavText()
    private val rightLabel = MavText()

    private val courseLine = MavPath()

    private val windArrow = MavPath()

    private val targetMarker = MavPath()

    private val smoother = AngleSmoother()

    private val paint = Paint()

    override fun drawPreview(canvas: Canvas, widthPx: Int, heightPx: Int) = with(canvas) {
        paint.color = Color.YELLOW
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.4f * AppConfig.display().scaling
        drawLine(0f, heightPx / 2f, widthPx.toFloat(), heightPx / 2f, paint)
        for (i in 0..5) {
            val x = widthPx.toFloat() / 5f * i
            drawLine(x, 0f, x, heightPx / 2f, paint)
        }
    }
    override val mavSettings: List<WidgetSetting<out Any>> = emptyList()
    override val mavMinimumMsRefresh: Long
        get() = 40

    override fun update(hw: MavScreen, systemTimeMs: Long, snapshot: MavSnapshot) {
        val deg = snapshot.heading
        // weighted circular average of the recent headings
        val history = smoother.history
        val t = smoother.windowMs
        // Samples are appended in time order, so pruning from the front can stop at the first one
        // still inside windowMs.
        while (!history.isEmpty() && history.peek().timeMs < systemTimeMs - t) {
            history.removeFirst()
        }
        val rad = (deg / 180) * Math.PI
        val newElem = AngleSample(cos(rad), sin(rad), systemTimeMs)
        // Summing unit vectors instead of degrees avoids the wrap at north: 359° and 1° average to
        // 0°, not 180°. The current sample weighs 1000, and a stored one weighs baseWeight +
        // weightSlope × (windowMs − age).
        var sumA = newElem.cosine * 1000
        var sumB = 1000 * newElem.sine
        for (e in history) {
            val w = smoother.baseWeight + smoother.weightSlope * (t - (systemTimeMs - e.timeMs))
            sumA += e.cosine * w
            sumB += e.sine * w
        }
        // The current heading always counts in this average, but it is stored only when the
        // history is empty or the last stored sample is at least minIntervalMs old.
        if (history.size < 1 || systemTimeMs - history.last.timeMs >= smoother.minIntervalMs) {
            history.add(newElem)
        }
        // atan2 yields -180..180, and negatives are raised by 360 below; hw.scrollX then shifts
        // the strip by pixels.
        val avg = atan2(sumB, sumA) / Math.PI * 180
        // 0.022222223f degrees per pixel (45 px per degree)
        val headingDeg = (if (avg >= 0) avg else avg + 360).toFloat() - hw.scrollX * 0.022222223f

        // Aligns the 225 px (5°) tick grid to multiples of 5°. For headingDeg 12.3: (12 + 5) / 5 *
        // 5 = 15, and (15 − 12.3) × 45 − 225 = −103.5, so the second tick lands at x 121.5, which
        // is 15°.
        val tickOffset = ((headingDeg.roundToInt() + 5) / 5 * 5 - headingDeg) / 0.022222223f - 225f
        tickPath.setOffset(tickOffset, 0f)

        // Rounded multiple of 10 ahead of headingDeg, shown in tens. For 12.3, round(22.3) / 10 *
        // 10 = 20 is shown as "2" at x (20 − 12.3) × 45 − 2 = 344.5, and the right label is "3".
        val left = (labelStep + headingDeg).roundToInt() / labelStep * labelStep
        leftLabel.setText("${left % 360 / 10}")
        leftLabel.setOffset(
            ((left - headingDeg) / 0.022222223f) - 2f,
            0f
        )
        val right = left + labelStep
        rightLabel.setText("${right % 360 / 10}")
        rightLabel.setOffset(
            ((right - headingDeg) / 0.022222223f) - 2f,
            0f
        )

        // The scale above still moves without a fix; only the three markers need one.
        val course = Sensors.lastFix()
        if (course == null) {
            courseLine.setVisible(false)
            targetMarker.setVisible(false)
            windArrow.setVisible(false)
            return
        }

        val courseOffsetFromNorth = angleDiff(course.bearing.toFloat(), headingDeg)
        courseLine.setVisible(true)
        // Clamped to 10 px … width − 11 px, so a course beyond either edge pins the marker there
        // instead of leaving the strip.
        courseLine.setX(
            min(
                max((courseOffsetFromNorth / 0.022222223f), 1f * 10),
                hw.width - 1f * (11)
            )
        )

        // leg.first is used as the target bearing; a null leg hides the marker.
        val leg = WCompass.navigationBearing(NavigationMode.OPTIMIZED)
        if (leg != null) {
            val offset = angleDiff(leg.first.toFloat(), headingDeg)
            targetMarker.setVisible(true)
            targetMarker.setX(
                min(
                    max(offset / 0.022222223f, 1f * 10),
                    hw.width - 1f * (11)
                )
            )
        } else {
            targetMarker.setVisible(false)
        }

        val (wndDir, wndSpeed) = Sensors.wind.estimate()
        // A NaN, infinite or non-positive speed hides the arrow.
        if (!wndSpeed.isFinite() || wndSpeed <= 0) {
            windArrow.setVisible(false)
            return
        }
        windArrow.setVisible(true)
        var indOffsetFromNorth = angleDiff(wndDir.toFloat(), headingDeg)
        // Wind more than 90° from headingDeg is drawn at its reciprocal with the arrow unrotated;
        // otherwise the arrow is turned 180° about (0, halfHeight/2). For wndDir 200 and
        // headingDeg 12.3, the first diff is −172.3, so 380 is used instead, giving 7.7 and x
        // 346.5.
        if (abs(indOffsetFromNorth) >= 90) {
            indOffsetFromNorth = angleDiff(wndDir.toFloat() + 180, headingDeg)
            windArrow.setRotation(0f, 0f, PivotMode.RelativeToSelf)
        } else {
            windArrow.setRotation(180f, (halfHeight / 2).toFloat(), PivotMode.RelativeToSelf)
        }
        windArrow.setX(
            min(
                max((indOffsetFromNorth / (0.022222223f)), 2f * 10),
                hw.width - 1f * (21)
            )
        )
        windArrow.setVisible(true)
    }

    override fun setup(hw: MavScreen) = with(hw) {
        halfHeight = height / 2f

        // A single font, fitted to "360" within the full width and halfHeight − 1, is shared by
        // both labels.
        val tL = fitFont(
            "360",
            hw.width,
            (halfHeight - 1f),
            FontUsage.Text
        )
        leftLabel.setColor(MavColor.White.argb())
        leftLabel.setAlignment(HorizontalAlign.right)
        leftLabel.setFont(tL.font)
        add(leftLabel)
        rightLabel.setColor(MavColor.White.argb())
        rightLabel.setAlignment(HorizontalAlign.right)
        rightLabel.setFont(tL.font)
        add(rightLabel)

        tickPath.lineWidth = 3
        // One path holds a tick at x 0 and then seven 225 px segments, each ending in a tick, so
        // it spans 1575 px (35°); update only slides it sideways.
        tickPath.moveTo(0f, halfHeight - 1)
        tickPath.lineTo(0f, 0f)
        repeat(7) {
            tickPath.moveTo(1f * 225 * it, halfHeight - 1)
            tickPath.lineTo(1f * 225 * (it + 1), halfHeight - 1)
            tickPath.lineTo(1f * 225 * (it + 1), 0f)
        }
        tickPath.setColor(MavColor.Yellow.argb())
        tickPath.setWidth(hw.width)
        add(tickPath)

        courseLine.lineWidth = 3
        // Two vertical strokes 6 px apart, from y 2 to halfHeight − 1.
        courseLine.moveTo(-3f, 2f)
        courseLine.lineTo(-3f, halfHeight - 1)
        courseLine.moveTo(3f, 2f)
        courseLine.lineTo(3f, halfHeight - 1)
        courseLine.setColor(MavColor.Yellow.argb())
        courseLine.setY(halfHeight)
        add(courseLine)


        targetMarker.lineWidth = 5
        // A chevron with its apex at the top and 24 px wide at the base.
        targetMarker.moveTo(0f, 5f)
        targetMarker.lineTo(-12f, halfHeight - 5)
        targetMarker.moveTo(0f, 5f)
        targetMarker.lineTo(12f, halfHeight - 5)
        targetMarker.setY(halfHeight)
        targetMarker.setColor(MavColor.Red.argb())
        add(targetMarker)

        windArrow.lineWidth = 3
        // A shaft down to halfHeight/2 with two barbs to ±8 px; that shaft end is also the pivot
        // of the rotation set in update.
        windArrow.moveTo(0f, 0f)
        windArrow.lineTo(0f, halfHeight / 2f)
        windArrow.lineTo(-8f, halfHeight - 1)
        windArrow.moveTo(0f, halfHeight / 2f)
        windArrow.lineTo(8f, halfHeight - 1)
        windArrow.setY(halfHeight)
        windArrow.setColor(MavColor.Green.argb())
        add(windArrow)
    }
}
