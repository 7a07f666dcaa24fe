package org.sollerel.BelraRo.zalrafen

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zalrafen.evskit.android.Screen

/**
 * What the Maverick glasses show while the pilot calibrates: the calibration rectangle of
 * [polygon] with its centre line, so that the pilot sees on the glasses what the phone edits.
 */
class ScreenPolygon(val polygon: CalibrationPolygon) : Screen() {
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        color = Color.YELLOW
    }

    override fun onDraw(canvas: Canvas) {
        val c = polygon.calibration
        canvas.drawColor(Color.BLACK)
        // Set again on each draw, because the centre line below leaves the paint cyan.
        paint.color = Color.YELLOW
        // The far edge is drawn at left + width - 1, so a 640-wide rectangle from 0 covers pixels
        // 0 to 639.
        canvas.drawRect(c.left, c.top, c.left + c.width - 1, c.top + c.height - 1, paint)
        paint.color = Color.CYAN
        // The centre line runs from the top to polygon.designHeight, not only across the
        // rectangle.
        canvas.drawLine(c.centerLine, 0f, c.centerLine, polygon.designHeight, paint)
    }
}
