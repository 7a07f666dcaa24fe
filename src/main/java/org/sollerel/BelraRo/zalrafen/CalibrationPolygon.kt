/*
 * Custom view for editing a display calibration rectangle drawn over a fixed 640 by 400 design
 * area. getCoef picks a uniform scale that fits the design area into the view. onDraw scales the
 * canvas by that factor and paints the area, the rectangle, a handle on each edge, a vertical
 * center line and a center dot. onTouchEvent divides touch positions by the same factor. A drag
 * starts on ACTION_DOWN, which hit-tests the handles and snapshots calibration. Each ACTION_MOVE
 * rebuilds a candidate from that snapshot and stores it only if it passes size and bounds checks,
 * then redraws.
 */
package org.sollerel.BelraRo.zalrafen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.zalrafen.evskit.android.Evs

import org.sollerel.BelraRo.config.AppConfig


import kotlin.math.max
import kotlin.math.min

class CalibrationPolygon : View {
    /**
     * This starts from the stored AppConfig setting. Edits replace this field only, and nothing in
     * this class writes it back.
     */
    var calibration: DisplayCalibration = AppConfig.calibrationSetting.value

    // screen size of the glasses
    val designWidth = Evs.instance().display().let { 640f }
    /**
     * Like designWidth, the let block ignores the display object, so the design area is always 640
     * by 400 units. All drawing and touch math uses these units.
     */
    val designHeight = Evs.instance().display().let { 400f }
    /**
     * The renderer supplies the view, paint and touch margin that onDraw and onTouchEvent read.
     */
    private val renderer = CalibrationPainter(this)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {}

    /**
     * The scale fits the design area into the view without distortion. When the view's
     * width-to-height ratio is at most 1.6 (640/400), width limits the scale; otherwise height
     * does. A 1280x1000 view gives 1280/640 = 2.0, and a 2000x800 view gives 800/400 = 2.0. Both
     * draw a 1280x800 area anchored at the top-left.
     */
    private fun getCoef(): Float {
        return if (width / height.toFloat() <= designWidth / designHeight.toFloat()) {
            width / designWidth
        } else {
            height / designHeight
        }
    }

    override fun onDraw(_canvas: Canvas) {
        super.onDraw(_canvas)
        val r = renderer.view as CalibrationPolygon
        val coef = r.getCoef()

        // Everything between save and restore is in design units. Stroke widths are scaled by the
        // metrics scale and again by coef through the canvas.
        _canvas.save()
        _canvas.scale(coef, coef)

        val paint = renderer.paint as Paint
        paint.color = Color.DKGRAY
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = AppConfig.metrics().scale * 0.5f
        // The gray fill and blue outline mark the whole design area. The -1 keeps the far edges on
        // the last unit inside it.
        _canvas.drawRect(0f, 0f, r.designWidth - 1, r.designHeight - 1, paint)

        paint.color = Color.BLUE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = AppConfig.metrics().scale * 0.4f
        _canvas.drawRect(0f, 0f, r.designWidth - 1, r.designHeight - 1, paint)

        paint.color = Color.YELLOW
        _canvas.drawRect(
            r.calibration.left, r.calibration.top,
            r.calibration.left + r.calibration.width - 1, r.calibration.top + r.calibration.height - 1, paint
        )

        paint.strokeWidth = AppConfig.metrics().scale * 1.1f

        // Edge handles cover the middle half of each side and turn red while that part is being
        // dragged. onTouchEvent uses the same spans as hit areas.
        paint.color = if (r.touchedPart == CalibrationPart.TOP) Color.RED else Color.YELLOW
        _canvas.drawLine(
            r.calibration.left + r.calibration.width * 0.25f,
            r.calibration.top.toFloat(),
            r.calibration.left + r.calibration.width * 0.75f,
            r.calibration.top.toFloat(),
            paint
        )

        paint.color = if (r.touchedPart == CalibrationPart.BOTTOM) Color.RED else Color.YELLOW
        _canvas.drawLine(
            r.calibration.left + r.calibration.width * 0.25f,
            r.calibration.top + r.calibration.height - 1f,
            r.calibration.left + r.calibration.width * 0.75f,
            r.calibration.top + r.calibration.height - 1f,
            paint
        )

        paint.color = if (r.touchedPart == CalibrationPart.LEFT) Color.RED else Color.YELLOW
        _canvas.drawLine(
            r.calibration.left.toFloat(),
            r.calibration.top + r.calibration.height * 0.25f,
            r.calibration.left.toFloat(),
            r.calibration.top + r.calibration.height * 0.75f,
            paint
        )

        paint.color = if (r.touchedPart == CalibrationPart.RIGHT) Color.RED else Color.YELLOW
        _canvas.drawLine(
            r.calibration.left + r.calibration.width - 1f,
            r.calibration.top + r.calibration.height * 0.25f,
            r.calibration.left + r.calibration.width - 1f,
            r.calibration.top + r.calibration.height * 0.75f,
            paint
        )

        // The center line spans the full design height regardless of where the rectangle is.
        paint.color = if (r.touchedPart == CalibrationPart.CENTERLINE) Color.RED else Color.CYAN
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = AppConfig.metrics().scale * 0.4f
        _canvas.drawLine(r.calibration.centerLine, 0f, r.calibration.centerLine, r.designHeight, paint)

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = if (r.touchedPart == CalibrationPart.CENTER) Color.RED else Color.YELLOW
        // The center dot has radius 10 in design units, so its size on screen grows with coef.
        _canvas.drawCircle(
            r.calibration.left + r.calibration.width / 2f,
            r.calibration.top + r.calibration.height / 2f,
            10f, paint
        )

        _canvas.restore()
    }

    // "Dynamic" calibration part
    private var touchedPart = CalibrationPart.NONE
    /**
     * The touch start is kept in raw view pixels. Moves subtract it and divide by coef to get
     * design-unit deltas.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * This snapshot is taken at ACTION_DOWN, and every move is computed from it. Deltas are
     * therefore absolute from the drag start, and rounding does not build up across moves.
     */
    private var calibrationAtDragStart = DisplayCalibration()

    /**
     * This returns true for every event. A view must consume ACTION_DOWN to receive the MOVE and
     * UP events that follow in the gesture.
     */
    override fun onTouchEvent(_event: MotionEvent): Boolean {
        val coef = getCoef()
        val x = _event.x / coef
        val y = _event.y / coef

        when (_event.action) {
            MotionEvent.ACTION_DOWN -> {
                val r = renderer.view as CalibrationPolygon
                // Hit areas are tested in the order left, right, top, bottom, center, center line,
                // and the first match wins. Where the center line crosses the center handle,
                // CENTER is chosen. Each area extends touchMargin to both sides of its edge or
                // point.
                touchedPart = when {
                    RectF(
                        r.calibration.left - renderer.touchMargin,
                        r.calibration.top + r.calibration.height * 0.25f,
                        r.calibration.left + renderer.touchMargin,
                        r.calibration.top + r.calibration.height * 0.75f
                    ).contains(x, y) -> CalibrationPart.LEFT

                    RectF(
                        r.calibration.left + r.calibration.width - 1f - renderer.touchMargin,
                        r.calibration.top + r.calibration.height * 0.25f,
                        r.calibration.left + r.calibration.width - 1f + renderer.touchMargin,
                        r.calibration.top + r.calibration.height * 0.75f
                    ).contains(x, y) -> CalibrationPart.RIGHT

                    RectF(
                        r.calibration.left + r.calibration.width * 0.25f,
                        r.calibration.top - renderer.touchMargin,
                        r.calibration.left + r.calibration.width * 0.75f,
                        r.calibration.top + renderer.touchMargin
                    ).contains(x, y) -> CalibrationPart.TOP

                    RectF(
                        r.calibration.left + r.calibration.width * 0.25f,
                        r.calibration.top + r.calibration.height - 1f - renderer.touchMargin,
                        r.calibration.left + r.calibration.width * 0.75f,
                        r.calibration.top + r.calibration.height - 1f + renderer.touchMargin
                    ).contains(x, y) -> CalibrationPart.BOTTOM

                    RectF(
                        r.calibration.left + r.calibration.width / 2f - renderer.touchMargin,
                        r.calibration.top + r.calibration.height / 2f - renderer.touchMargin,
                        r.calibration.left + r.calibration.width / 2f + renderer.touchMargin,
                        r.calibration.top + r.calibration.height / 2f + renderer.touchMargin
                    ).contains(x, y) -> CalibrationPart.CENTER

                    RectF(
                        r.calibration.centerLine - renderer.touchMargin,
                        0f,
                        r.calibration.centerLine + renderer.touchMargin,
                        r.designHeight
                    ).contains(x, y) -> CalibrationPart.CENTERLINE

                    else -> CalibrationPart.NONE
                }
                // These are stored before any MOVE arrives, so each move measures from this point
                // and from this calibration.
                touchStartX = _event.x
                touchStartY = _event.y
                calibrationAtDragStart = calibration
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Clearing the dragged part means a later MOVE without a new DOWN goes through the
                // NONE branch.
                touchedPart = CalibrationPart.NONE
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = (_event.x - touchStartX) / coef
                val dy = (_event.y - touchStartY) / coef

                val tmp: DisplayCalibration = when (touchedPart) {
                    // A drag that started on no handle yields the snapshot itself.
                    CalibrationPart.NONE ->
                        calibrationAtDragStart

                    CalibrationPart.LEFT -> {
                        // The left edge moves while the right edge stays put. d is bounded below
                        // by -left, so left cannot go negative. With left 20, width 500 and dx
                        // -50, d is -20, giving left 0 and width 520.
                        val d = max(dx, -calibrationAtDragStart.left.toFloat())
                        calibrationAtDragStart.copy(
                            left = calibrationAtDragStart.left + d,
                            width = calibrationAtDragStart.width - d
                        )
                    }

                    CalibrationPart.TOP -> {
                        // This is the same as LEFT on the vertical axis: top stops at 0 and the
                        // bottom edge stays fixed.
                        val d = max(dy, -calibrationAtDragStart.top.toFloat())
                        calibrationAtDragStart.copy(
                            top = calibrationAtDragStart.top + d,
                            height = calibrationAtDragStart.height - d
                        )
                    }

                    CalibrationPart.RIGHT -> {
                        // Only width changes, and d is capped so left + width cannot pass
                        // designWidth. With left 20, width 600 and dx 40, the cap is 640 - 620 =
                        // 20, giving width 620.
                        val d = min(
                            dx,
                            designWidth - (calibrationAtDragStart.left + calibrationAtDragStart.width).toFloat()
                        )
                        calibrationAtDragStart.copy(
                            width = calibrationAtDragStart.width + d
                        )
                    }

                    CalibrationPart.BOTTOM -> {
                        // Like RIGHT, this caps the bottom edge at designHeight while top stays
                        // fixed.
                        val d = min(
                            dy,
                            designHeight - (calibrationAtDragStart.top + calibrationAtDragStart.height).toFloat()
                        )
                        calibrationAtDragStart.copy(
                            height = calibrationAtDragStart.height + d
                        )
                    }

                    CalibrationPart.CENTER -> {
                        // This moves the whole rectangle without resizing it. Each delta is
                        // clamped on both sides so the rectangle stays inside the design area.
                        val dx1 = min(
                            max(dx, -calibrationAtDragStart.left.toFloat()),
                            designWidth - (calibrationAtDragStart.left + calibrationAtDragStart.width).toFloat()
                        )
                        val dy1 = min(
                            max(dy, -calibrationAtDragStart.top.toFloat()),
                            designHeight - (calibrationAtDragStart.top + calibrationAtDragStart.height).toFloat()
                        )
                        calibrationAtDragStart.copy(
                            left = calibrationAtDragStart.left + dx1,
                            top = calibrationAtDragStart.top + dy1
                        )
                    }

                    CalibrationPart.CENTERLINE -> {
                        // Together these two steps clamp the shift to -centerLine through
                        // designWidth - centerLine. That keeps the line within 0 to designWidth,
                        // independent of the rectangle.
                        val dx1 = max(dx, -calibrationAtDragStart.centerLine.toFloat())
                        val dx2 = min(
                            max(dx1, dx),
                            designWidth - calibrationAtDragStart.centerLine.toFloat()
                        )
                        calibrationAtDragStart.copy(
                            centerLine = calibrationAtDragStart.centerLine + dx2
                        )
                    }
                }

                // A candidate is accepted only if it is wider than 300 and taller than 200 units
                // and lies wholly inside the design area. Otherwise calibration keeps its last
                // accepted value rather than being clamped. A drag past a limit therefore leaves
                // the rectangle where the last valid move put it. Shrinking a 500-wide rectangle
                // from the left by 200 gives width 300, which is refused.
                if ((tmp.width > 300) && (tmp.height > 200)) {
                    // keep the whole rectangle inside the screen
                    if ((tmp.left >= 0) && (tmp.top >= 0) && (tmp.left + tmp.width <= designWidth) && (tmp.top + tmp.height <= designHeight)) {
                        // Each accepted value passes through MathUtils.round before it is stored,
                        // and invalidate schedules onDraw to show the result.
                        calibration = DisplayCalibration(
                            MathUtils.round(tmp.left),
                            MathUtils.round(tmp.top),
                            MathUtils.round(tmp.width),
                            MathUtils.round(tmp.height),
                            MathUtils.round(tmp.centerLine),
                        )
                        invalidate()
                    }
                }
                return true
            }
        }
        return true;
    }
}
