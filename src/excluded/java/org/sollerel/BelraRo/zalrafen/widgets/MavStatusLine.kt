/*
 * Lays out a status bar from two item groups. The left pair runs rightward from x 0, and the right
 * pair runs leftward from the right edge, with 3 px between items. setup sizes each item to the
 * screen and adds the ones not yet present; update, run no faster than every 400 ms, refreshes
 * each item and repositions it by its new width. The preview shows the fix time, or the clock when
 * there is no fix, beside a battery icon.
 */
package org.sollerel.BelraRo.zalrafen.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.theme.BlackTheme
import unnamed.BitmapCache
import unnamed.GpsFix
import unnamed.MavScreen
import unnamed.MavSnapshot
import unnamed.MavWidget
import unnamed.Sensors
import unnamed.StatusLeftFirst
import unnamed.StatusLeftSecond
import unnamed.StatusRightFirst
import unnamed.StatusRightSecond
import unnamed.TextWeight
import unnamed.ThemeTextStyle
import unnamed.TimeFormat
import unnamed.WidgetSetting
import unnamed.XcMavFactory

class MavStatusLine : MavWidget {

    companion object : XcMavFactory(R.string.wStatusLineTitle, R.string.wStatusLineDescription, 12)

    private lateinit var layout: MavScreen
    private val leftItems = listOf(
        StatusLeftFirst(this),
        StatusLeftSecond(this),
    )
    private val rightItems = listOf(
        StatusRightFirst(this),
        StatusRightSecond(this),
    )

    private val theme: BlackTheme = BlackTheme()

    override val mavSettings: List<WidgetSetting<out Any>> = emptyList()
    override val mavMinimumMsRefresh: Long
        get() = 400

    private val textStyle = ThemeTextStyle()
    private val bitmapDst = RectF()
    private val bitmapSrc = Rect()
    private val bitmapPaint = Paint()

    override fun drawPreview(canvas: Canvas, widthPx: Int, heightPx: Int) = with(canvas) {
        val fix: GpsFix? =
            Sensors.lastFix()
        val now = if (fix != null) fix.time else System.currentTimeMillis()
        theme.drawTextBox(
            canvas,
            0,
            0,
            widthPx,
            heightPx,
            textStyle,
            2,
            0,
            TextWeight.NORMAL,
            TimeFormat.formatTime(now)
        )
        val battery = BitmapCache.load(R.drawable.widget_status_battery75)
        bitmapSrc.left = 0
        bitmapSrc.top = 0
        bitmapSrc.right = battery.width
        bitmapSrc.bottom = battery.height
        bitmapDst.left = 0f
        bitmapDst.top = 0f
        // Scales the icon to the preview height and keeps its aspect ratio. A 40 × 20 bitmap at
        // height 30 becomes 60 px wide.
        bitmapDst.right = battery.width.toFloat() / battery.height.toFloat() * heightPx.toFloat()
        bitmapDst.bottom = heightPx.toFloat()
        drawBitmap(battery, bitmapSrc, bitmapDst, bitmapPaint)
    }

    override fun update(hw: MavScreen, systemTimeMs: Long, snapshot: MavSnapshot) {
        var leftOffset = 0f
        for (item in leftItems) {
            item.setX(leftOffset)
            item.update(hw, snapshot)
            // A left item's x does not depend on its own width, so it is placed before update; the
            // width after update decides where the next item starts.
            leftOffset += item.width + 3f
        }
        var rightOffset = 0f
        for (item in rightItems) {
            // Right items update first so their new width sets where they start: x = width −
            // (widths so far + 3 px per earlier item).
            item.update(hw, snapshot)
            rightOffset += item.width
            item.setX(hw.width - rightOffset)
            rightOffset += 3f
        }
    }

    override fun setup(hw: MavScreen) {
        layout = hw
        val items = leftItems + rightItems
        for (item in items) {
            item.layout(hw.width, hw.height)
        }

        // every item is offered to the screen, no short-circuit
        var anyAdded = false
        for (item in items) {
            if (hw.addIfAbsent(item)) {
                anyAdded = true
            }
        }
        // Relayout and the elements copy run only when something was newly added, so a repeated
        // setup leaves the screen as it was.
        if (anyAdded) {
            hw.relayout()
            hw.elementsSnapshot = ArrayList(hw.elements)
        }
    }
}
