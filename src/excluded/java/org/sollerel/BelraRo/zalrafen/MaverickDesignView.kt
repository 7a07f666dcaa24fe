/*
 * Lets the user lay out widgets on a 25 by 12 design grid by touch, and draws each widget's own
 * content in its cell rectangle. Touch events drive a state value (idle, pressed, selected,
 * dragging), and every transition goes through setState, which reports the selection and asks for
 * a redraw. Dragging edits a widget's grid x, y, width and height live from its start values, and
 * commitPosition runs on release. A quick tap on the centre of the selected widget calls
 * onConfigCall. The order of the widgets list is the stacking order: index 0 is drawn on top and
 * wins hit tests.
 */
package org.sollerel.BelraRo.zalrafen

import android.content.Context
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.graphics.withClip
import androidx.core.graphics.withTranslation
import kotlin.math.min
import kotlin.math.roundToInt

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

import unnamed.bg
import unnamed.DesignState
import unnamed.DesignWidget
import unnamed.DragHandle
import unnamed.DraggingState
import unnamed.HandlePoint
import unnamed.IdleState
import unnamed.MaverickWidget
import unnamed.PlacedWidget
import unnamed.PressedState
import unnamed.SelectedState
import unnamed.WidgetTypes

class MaverickDesignView(ctx: Context, atset: AttributeSet) : View(ctx, atset) {

    companion object {
        /**
         * Called from the click listener built in ACTION_UP, so index counts within that touch's
         * candidates list, not within widgets.
         */
        private fun selectWidgetAt(view: MaverickDesignView, widgets: List<DesignWidget>, index: Int) {
            view.setState(SelectedState(widgets[index]))
        }

        /**
         * Draws an L: one leg of length dx along x and one of length dy along y from (x, y), and
         * the signs choose the direction; for TR the caller passes -dx, so the legs run left and
         * down from the right edge.
         */
        private fun drawCornerMark(canvas: Canvas, x: Float, y: Float, dx: Float, dy: Float, p: Paint) {
            canvas.drawLine(x, y, x + dx, y, p)
            canvas.drawLine(x, y, x, y + dy, p)
        }
    }


    /**
     * Geometry is in grid cells, not pixels; addWidget inserts at index 0, so a new widget sits on
     * top.
     */
    val widgets = ArrayList<DesignWidget>()


    /**
     * Even a transition that keeps the same widget, such as selected to dragging, fires
     * onSelectedCall again with the new state's selected() value.
     */
    private fun setState(newState: DesignState) {
        state = newState
        onSelectedCall(newState.selected())
        postInvalidate()
    }

    val selectedWidget: DesignWidget?
        get() = state.selected()
    var onSelectedCall: (DesignWidget?) -> Unit = {}
    /**
     * Invoked only from ACTION_UP, after a short center-handle press that changed nothing.
     */
    var onConfigCall: (DesignWidget) -> Unit = {}

    // size of one grid cell in pixels; the design grid is 25 x 12 cells
    private val gxPoints = lazy { width / 25f }

    private val gyPoints = lazy { height / 12f }

    /**
     * The stroke width is scaled by density, so outlines stay 0.5 dp thick on any screen.
     */
    private val otherWidgetPaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = AppConfig.screen().density * 0.5f
        isAntiAlias = true
        color = Color.argb(0xc0.toInt(), 0x80.toInt(), 0x80.toInt(), 0x80.toInt())
    }

    private val selectedWidgetPaint = Paint().apply {
        color = Color.argb(255, 64, 64, 255)
        strokeWidth = AppConfig.screen().density * 0.5f
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    /**
     * Dashes are 10 px on and 20 px off; this paint draws the circle that marks the selected
     * widget's center handle.
     */
    private val dashPaint = Paint().apply {
        color = Color.argb(255, 64, 64, 255)
        strokeWidth = AppConfig.screen().density * 0.3f
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(10f, 20f), 0f)
        isAntiAlias = true
    }

    /**
     * Shared by onDraw for both the black fill and the blue border, so its color and style are set
     * again before each use.
     */
    val p: Paint = Paint()

    private val handlePaint = Paint().apply {
        color = Color.rgb(255, 128, 128)
        strokeWidth = AppConfig.screen().density * 1.5f
        strokeCap = Paint.Cap.ROUND
        style = Paint.Style.STROKE
        isAntiAlias = true
    }
    /**
     * Change this only through setState, or the selection callback and redraw are skipped.
     */
    private var state: DesignState = IdleState
    private val where = RectF(0f, 0f, 0f, 0f)

    /**
     * Recomputed on every read from the current width, so a resized view scales at once; a 1000 px
     * width gives 40 px per column.
     */
    private val gxPointsValue: Float
        get() = width / 25f
    private val gyPointsValue: Float
        get() = height / 12f

    /**
     * Scans rows 0 to 8 and columns 0 to 21 for the first 3 by 3 block that overlaps no widget, so
     * the block stays inside the grid; if none is free it falls back to (5, 5) even when that
     * overlaps.
     */
    fun addWidget(xf: MaverickWidget) {
        val freeSpace = let {
            for (y in 0 until 9) {
                for (x in 0 until 22) {
                    if (
                        widgets.none {
                            // Half-open overlap test: with an existing widget at x 0, width 3,
                            // candidate x 3 gives 0 < 6 true but 3 < 3 false, so it counts as
                            // free.
                            it.x < (x + 3) && x < (it.x + it.width) && it.y < (y + 3) && y < (it.y + it.height)
                        }
                    ) {
                        return@let Pair(x, y)
                    }
                }
            }
            null
        } ?: Pair(5, 5)
        val widget = DesignWidget(freeSpace.first, freeSpace.second, 3, 3, xf)
        widgets.add(0, widget)
        setState(SelectedState(widget))
        postInvalidate()
    }

    /**
     * Does nothing when no widget is selected.
     */
    fun removeSelectedWidget() {
        state.selected()?.let {
            widgets.remove(it)
            setState(IdleState)
            postInvalidate()
        }
    }

    /**
     * The background rectangle spans 25 columns and 12 rows, drawn first filled black and then
     * stroked blue with the same paint.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        p.color = Color.BLACK
        p.style = Paint.Style.FILL
        canvas.drawRect(0f, 0f, 25f * gxPointsValue - 1f, 12f * gyPointsValue - 1f, p)
        p.color = Color.BLUE
        p.style = Paint.Style.STROKE
        canvas.drawRect(0f, 0f, 25f * gxPointsValue - 1f, 12f * gyPointsValue - 1f, p)

        // drawn back to front, so the first widget of the list ends up on top
        for (widget in widgets.reversed()) {
            // Each widget's content is clipped to its cell rectangle and drawn from a local origin
            // at its pixel size; at 40 px columns, x 2 width 3 clips to 80 through 200 px and
            // passes a width of 120.
            canvas.withClip(
                RectF(
                    widget.x * gxPointsValue,
                    widget.y * gyPointsValue,
                    (widget.x + widget.width) * gxPointsValue,
                    (widget.y + widget.height) * gyPointsValue
                )
            ) {
                withTranslation(widget.x * gxPointsValue,
                    widget.y * gyPointsValue,) {
                    widget.content.draw(this, (widget.width * gxPointsValue).toInt(), (widget.height * gyPointsValue).toInt())
                }
            }
        }
        // Outlines come after all content, so they stay visible where widgets overlap.
        for (widget in widgets) {
            if (widget != state.selected()) {
                canvas.drawRect(
                    widget.x * gxPointsValue,
                    widget.y * gyPointsValue,
                    (widget.x + widget.width) * gxPointsValue,
                    (widget.y + widget.height) * gyPointsValue,
                    otherWidgetPaint
                )
            }
        }

        val so = AppConfig.screen().density
        state.selected()?.let {
            // The corner mark is 8 dp long but at most a third of the widget's pixel size; a
            // one-cell widget with 12 px cells gets 4 px legs.
            val cornerLenXBase = so * 8f
            val cornerLenYBase = so * 8f

            val x1 = it.x * gxPointsValue
            val y1 = it.y * gyPointsValue
            val x2 = (it.x + it.width) * gxPointsValue
            val y2 = (it.y + it.height) * gyPointsValue
            canvas.drawRect(x1, y1, x2, y2, selectedWidgetPaint)
            fun cornerLength(widgetLen: Int, screenLen: Float, cornerLenBase: Float): Float {
                return min(cornerLenBase, screenLen * widgetLen / 3f)
            }

            val dx = cornerLength(it.width, gxPointsValue, cornerLenXBase)
            val dy = cornerLength(it.height, gyPointsValue, cornerLenYBase)
            fun cs(corner: DragHandle) {
                when (corner) {
                    DragHandle.CENTER -> {}
                    DragHandle.TL -> drawCornerMark(canvas, x1, y1, dx, dy, handlePaint)
                    DragHandle.TR -> drawCornerMark(canvas, x2, y1, -dx, dy, handlePaint)
                    DragHandle.BL -> drawCornerMark(canvas, x1, y2, dx, -dy, handlePaint)
                    DragHandle.BR -> drawCornerMark(canvas, x2, y2, -dx, -dy, handlePaint)
                }
            }
            // Selected shows all four marks, dragging shows only the grabbed corner (none for
            // CENTER), and other states show none, while the center circle is drawn whenever there
            // is a selection.
            when (val s = state) {
                is SelectedState -> {
                    cs(DragHandle.TL)
                    cs(DragHandle.TR)
                    cs(DragHandle.BL)
                    cs(DragHandle.BR)
                }
                is DraggingState -> {
                    cs(s.handle)
                }
                else -> {}
            }
            canvas.drawCircle((x1 + x2)/2f, (y1 + y2)/2f, gxPointsValue * 0.5f, dashPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Rounds to the nearest grid line, not down to a cell, so 2.6 columns becomes 3 and hit
        // testing uses that point.
        val gx = (event.x / gxPointsValue).roundToInt()
        val gy = (event.y / gyPointsValue).roundToInt()
        val previouslySelected = state.selected()
        val candidates: List<DesignWidget> = widgets
                .filter { it.x <= gx && gx < it.x + it.width && it.y <= gy && gy < it.y + it.height }
                .let { candidates ->
                    val previously = previouslySelected
                        // If the current selection contains the point, it goes first, so tapping a
                        // stack keeps the selection instead of jumping to the topmost widget.
                        if (previously != null &&
                        previously.x <= gx && gx < previously.x + previously.width &&
                        previously.y <= gy && gy < previously.y + previously.height
                    ) {
                        listOf(previously) + candidates.filterNot { it == previously }
                    } else {
                        candidates
                    }
                }
        val selected: DesignWidget? = candidates.firstOrNull()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                when (val s = state) {
                    is IdleState -> {
                        // Press on a widget from idle, with no earlier selection to restore.
                        if (selected != null) {
                            setState(PressedState(selected, null))
                        }
                    }
                    is SelectedState -> {
                        val w = s.widget
                        // Unrounded grid coordinates, so handle distance is measured precisely.
                        val x = event.x / gxPointsValue
                        val y = event.y / gyPointsValue
                        // Integer division puts the center handle on a grid point: x 4 width 3
                        // gives 5.
                        val wcx = w.x + w.width / 2
                        val wcy = w.y + w.height / 2
                        val anchorPoints = listOf(
                            HandlePoint(wcx, wcy, DragHandle.CENTER),
                            HandlePoint(w.x, w.y, DragHandle.TL),
                            HandlePoint(w.x + w.width, w.y, DragHandle.TR),
                            HandlePoint(w.x, w.y + w.height, DragHandle.BL),
                            HandlePoint(w.x + w.width, w.y + w.height, DragHandle.BR),
                        )
                        val nearest = anchorPoints.minByOrNull {
                            (x - it.x) * (x - it.x) + (y - it.y) * (y - it.y)
                        }
                        val corner = nearest?.let {
                            // A handle is grabbed only within 1.5 cells, compared as squared
                            // distance against 2.25.
                            if ((x - it.x) * (x - it.x) + (y - it.y) * (y - it.y) < 1.5f * 1.5f) {
                                it.handle
                            } else {
                                null
                            }
                        }
                        if (corner != null) {
                            // Keeps the raw pixel start and the time, used by MOVE deltas and the
                            // tap test on UP.
                            setState(DraggingState(w, Pair(event.x, event.y), corner, System.currentTimeMillis()))
                        } else if (selected != null) {
                            // Remembers w so a release off the pressed widget can restore it; with
                            // nothing under the finger the state stays selected.
                            setState(PressedState(selected, w))
                        }
                    }
                    else -> {}
                }
            }
            MotionEvent.ACTION_UP -> {
                when (val s = state) {
                    is DraggingState -> {
                        val now = System.currentTimeMillis()
                        val w = s.widget
                        // A center drag shorter than 500 ms whose geometry still equals its start
                        // values counts as a tap and opens configuration; both branches call
                        // commitPosition and return to selected.
                        if (
                            s.handle == DragHandle.CENTER &&
                            now - s.startTime < 500 &&
                            w.startX == w.x && w.startY == w.y && w.startWidth == w.width && w.startHeight == w.height
                        ) {
                            w.commitPosition()
                            onConfigCall(w)
                            setState(SelectedState(w))
                        } else {
                            w.commitPosition()
                            setState(SelectedState(w))
                        }
                    }
                    is PressedState -> {
                        // Identity check: the finger was released over a different widget or none,
                        // so the earlier selection is restored, or idle if there was none.
                        if (s.widget !== selected) {
                            val initiallySelected = s.previous
                            setState(
                                if (initiallySelected != null) SelectedState(initiallySelected)
                                else IdleState
                            )
                        } else {
                            setState(SelectedState(selected))

                            // With several widgets under the finger, one label per candidate is
                            // built from the configure title and the type title looked up by the
                            // content's class, passed with a listener that selects the clicked
                            // index to builder.b, and builder.k is then called.
                            if (candidates.size > 1) {
                                val builder = bg(context)
                                val title = context.getString(R.string.pagesetCustomizePageConfigureWidgetTitle)
                                val items = candidates.map {
                                    val widget: PlacedWidget = it
                                    title + ": " + context.getString(WidgetTypes.registry.titleRes(widget.content::class))
                                }
                                builder.b(items.toTypedArray(), DialogInterface.OnClickListener { _, i ->
                                    selectWidgetAt(this@MaverickDesignView, candidates, i)
                                })
                                builder.k()
                            }
                        }
                    }
                    else -> {
                        // Any other state commits the position and settles on selected, or idle
                        // without a selection.
                        s.selected()?.commitPosition()
                        val current = s.selected()
                        setState(if (current != null) SelectedState(current) else IdleState)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                when (val s = state) {
                    is DraggingState -> {
                        val w = s.widget
                        val handle = s.handle
                        // t, tv, b and bv are the left, top, right and bottom edges, taken from
                        // the start values plus the finger's pixel delta rounded to cells; at 40
                        // px columns a 50 px drag right gives dx 1, and CENTER shifts all four
                        // edges while a corner shifts its two.
                        val (t, tv, b, bv) = run {
                            var t = w.startX
                            var tv = w.startY
                            var b = w.startX + w.startWidth
                            var bv = w.startY + w.startHeight
                            val (p0, p1) = s.start
                            val dx = ((event.x - p0) / gxPointsValue).roundToInt()
                            val dy = ((event.y - p1) / gyPointsValue).roundToInt()
                            when (handle) {
                                DragHandle.CENTER -> {
                                    t += dx; b += dx; tv += dy; bv += dy
                                }
                                DragHandle.TL -> {
                                    t += dx; tv += dy
                                }
                                DragHandle.TR -> {
                                    b += dx; tv += dy
                                }
                                DragHandle.BL -> {
                                    t += dx; bv += dy
                                }
                                DragHandle.BR -> {
                                    b += dx; bv += dy
                                }
                            }
                            listOf(t, tv, b, bv)
                        }
                        // A move is applied only if the edges stay inside the 25 by 12 grid, leave
                        // width and height at least 1, and change something; otherwise the widget
                        // keeps its last valid geometry, so dragging TL past the right edge stops
                        // there.
                        if (t in 0..25 && tv in 0..12 && b in (t+1)..25 && bv in (tv+1)..12 &&
                            (w.x != t || w.y != tv || w.width != b - t || w.height != bv - tv)) {
                            w.x = t
                            w.y = tv
                            w.width = b - t
                            w.height = bv - tv
                            postInvalidate()
                        }
                    }
                    else -> {}
                }
            }
        }
        postInvalidate()
        // Returning true keeps the later MOVE and UP events of the gesture coming to this view.
        return true
    }

    fun setWidgets(lst: List<PlacedWidget>) {
        widgets.clear()
        // Edits change these new objects' coordinates, not those of the passed list; the content
        // objects are shared.
        widgets.addAll(lst.map { DesignWidget(it.x, it.y, it.width, it.height, it.content) })
        setState(IdleState)
        postInvalidate()
    }
}
