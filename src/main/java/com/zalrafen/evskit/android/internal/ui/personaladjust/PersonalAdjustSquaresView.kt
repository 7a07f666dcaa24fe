/*
 * Draws a grid of rounded cells, 13 columns by 8 rows with the corners trimmed, centred on a black
 * rounded panel. Every cell in one chosen column is painted as a green circle instead of a pale
 * square. The highlighted column comes from the first styleable attribute at inflation and can be
 * changed later through the property, whose setter triggers a redraw. onDraw recomputes all
 * geometry from the current view size on each pass.
 */
package com.zalrafen.evskit.android.internal.ui.personaladjust

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import org.sollerel.BelraRo.R

internal class PersonalAdjustSquaresView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * The default of -1 matches no column index, so no cell is highlighted until a real column is
     * set.
     */
    var highlightedColumn = -1
        set(value) {
            field = value
            invalidate()
        }

    private val squarePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FFFFAA")
    }

    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#00FF55")
    }

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.BLACK
    }

    init {
        val a: TypedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.PersonalAdjustSquaresView,
                0,
                0)

        try {
            // Index 0 is the first attribute of the PersonalAdjustSquaresView styleable, and a
            // missing value falls back to -1; recycling in finally releases the TypedArray even if
            // reading throws.
            highlightedColumn = a.getInteger(0, -1)
        } finally {
            a.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The cell pitch uses integer division and the tighter axis, so the grid fits both ways;
        // for example, a 1300x800 view gives min(100,100)=100, interval 36.36, maxSize 63.64, and
        // a grid of 1236.4 by 736.4.
        val pixels = min(this.width / 13, this.height / 8)
        val interval = pixels * BIGGER_MEASUREMENT_DISPERSION_RATIO
        val maxSize = pixels - interval
        // Drawn cells are interval wide and the gaps between them are maxSize wide, so the width
        // adds 13 cells and 12 gaps, and the height adds 8 cells and 7 gaps.
        val width = maxSize * 12 + interval * 13
        val height = maxSize * 7 + interval * 8

        // Centres the grid in the view; in the example above, startX = 650 - 618.2 = 31.8.
        val startX = this.width / 2 - width / 2
        val startY = this.height / 2 - height / 2

        // The same value serves as the panel's margin around the grid and as its corner radius.
        val padding = 20F
        canvas.drawRoundRect(startX - padding, startY - padding, startX + width + padding, startY + height + padding, padding, padding, backgroundPaint)

        for (row in 0 until 8) {
            for (col in 0 until 13) {
                // Skips four cells at each end of the top and bottom rows and one at each end of
                // the second and second-to-last rows, so 92 of the 104 cells are drawn.
                if ((row == 0 || row == 7) && (col == 0 || col == 1 || col == 11 || col == 12)
                        || ((row == 1 || row == 6) && (col == 0 || col == 12))) {
                    ;
                } else {
                    val spot = interval + maxSize
                    val x = col * spot
                    val y = row * spot
                    val bounds = RectF(x + startX, y + startY, x + interval + startX, y + interval + startY)
                    val paint: Paint
                    if (col == this.highlightedColumn) {
                        // A radius of half the side turns the square bounds into a circle, while
                        // other cells get one sixth for slightly rounded corners.
                        val radius = bounds.width() / 2
                        paint = highlightPaint
                        canvas.drawRoundRect(bounds, radius, radius, paint)
                    } else {
                        val radius = bounds.width() / 6
                        paint = squarePaint
                        canvas.drawRoundRect(bounds, radius, radius, paint)
                    }
                }
            }
        }
    }

    companion object {
        private const val BIGGER_MEASUREMENT_DISPERSION_RATIO = 0.36363636363636363636363636363636f
    }
}
