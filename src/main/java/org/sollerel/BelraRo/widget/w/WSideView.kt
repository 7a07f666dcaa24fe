package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import app.widget.draw.GaugeRenderer
import app.widget.settings.ContactSetting
import app.widget.settings.TimeIntervalSetting
import geodesy.RayProfileSampler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.airspace.AirspaceRepository
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Unit
import org.sollerel.BelraRo.util.UnitPreference
import org.sollerel.BelraRo.widget.BaseWidget
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/** What the side view looks along: the current course, or the legs of the task. */
enum class SideViewType { SIDE_BEARING, SIDE_TASK }

/**
 * The vertical scale of the side view: altitudes from [min] to [max] metres (whole grid steps
 * around the lowest terrain and the pilot), shown in [unit], mapped onto [height] pixels.
 */
class TrackStats(lowest: Float, pilot: Float, val unit: Unit, private val height: Int) {
    val step: Float
    val min: Float
    val max: Float

    init {
        val low = kotlin.math.min(lowest, pilot)
        val high = kotlin.math.max(lowest, pilot)
        // At least 100 m, so flat terrain at the pilot's height still gets a scale.
        val span = kotlin.math.max(high - low, 100f)
        // a grid of 3 to 6 lines in metres that read round in the unit
        step = STEPS.map { (it / unit.factor).toFloat() }.firstOrNull { span / it <= 5f } ?: (STEPS.last() / unit.factor).toFloat()
        // A 10% margin below and 30% above, rounded out to whole steps. Lowest 500 and pilot 1200
        // (factor 1) give span 700, step 200 (700/200 = 3.5 ≤ 5), min 400 and max 1600. Spans too
        // large for every step take the largest.
        min = floor((low - span * 0.1f) / step) * step
        max = ceil((high + span * 0.3f) / step) * step
    }

    /** Pixel row of an altitude. */
    fun toY(altitude: Double): Float = (height - (altitude - min) / (max - min) * height).toFloat()

    /** An altitude kept within a range of the view that paths can be drawn to. */
    fun toScaledValue(altitude: Double): Double = altitude.coerceIn((min - (max - min)).toDouble(), (max + (max - min)).toDouble())

    companion object {
        val STEPS = doubleArrayOf(10.0, 20.0, 50.0, 100.0, 200.0, 500.0, 1000.0, 2000.0)
    }
}

/**
 * Labels of one side view picture: each drawn in a box of its own background (the view's
 * primary colour) where it covers no label drawn before; [placed] holds their boxes.
 */
class SideViewLabels {
    /**
     * Boxes accumulate over calls; nothing in this class clears them.
     */
    val placed = ArrayList<RectF>()
    private val bounds = Rect()
    private val background = Paint()

    /** Draws the text at (x, y) (y is the top; x as the paint aligns); align 1 = left of the view's width, 2 = right. */
    fun draw(canvas: Canvas, text: String, x: Int, y: Int, paint: Paint, width: Int, align: Int, pad: Int) {
        if (text.isEmpty()) return
        paint.getTextBounds(text, 0, text.length, bounds)
        val w = bounds.width() + 2 * pad
        val h = bounds.height() + 2 * pad
        var left = when (paint.textAlign) {
            Paint.Align.RIGHT -> x - w
            Paint.Align.CENTER -> x - w / 2
            else -> x
        }
        // With align 2 the box is only kept off the right edge and may start left of 0. Otherwise
        // it stays within 0..width - w, and a box wider than the view starts at 0.
        if (align == 2) left = min(left, width - w) else left = max(0, min(left, width - w))
        val box = RectF(left.toFloat(), y.toFloat(), (left + w).toFloat(), (y + h).toFloat())
        // A label that overlaps an earlier one is dropped, so the order of drawing sets priority.
        if (placed.any { RectF.intersects(it, box) }) return
        placed.add(box)
        val textX = when (paint.textAlign) {
            Paint.Align.RIGHT -> box.right - pad
            Paint.Align.CENTER -> box.centerX()
            else -> box.left + pad
        }
        // bounds.top is negative above the baseline, so the text's top sits pad below the box top.
        canvas.drawText(text, textX, box.top + pad - bounds.top, paint)
    }
}

/**
 * Side view: the terrain under the way ahead (along the course or the task legs) with the
 * airspaces crossed, the task's turnpoints, the glide path at the glider's polar and the glide
 * flown now. The picture is drawn by [redrawLoop] off the UI thread into [bitmap].
 */
class WSideView(context: Context) : BaseWidget(context, 20, 8) {
    /** Metres of the way ahead shown. */
    val rangeMeters = 20000.0

    /**
     * Set in createDefaultSettings; read before that, they throw.
     */
    lateinit var _wsType: ContactSetting
    lateinit var _wsAvg: TimeIntervalSetting

    /**
     * Built once, on first use, with the type set then; a later change of _wsType does not rebuild
     * it. 0 stands for SIDE_BEARING and 1 for the task.
     */
    val trajectory: RayProfileSampler by lazy {
        RayProfileSampler(rangeMeters, AirspaceRepository.getInstance(), context, if (_wsType.value == SideViewType.SIDE_BEARING) 0 else 1)
    }
    lateinit var trackStats: TrackStats
    val textRenderer = SideViewLabels()

    @Volatile
    var bitmap: Bitmap? = null
    /**
     * CONFLATED: requests made while a redraw runs collapse into one.
     */
    val redrawRequests = Channel<kotlin.Unit>(Channel.CONFLATED)
    private var scope: CoroutineScope? = null

    val gauge: GaugeRenderer get() = style
    val unitDistance: Unit get() = UnitPreference.distanceLong.secondary
    val glideSpeed: Double get() = AppConfig.gliderSpeed()
    val glideRatio: Double get() = AppConfig.glideRatio().toDouble()

    val linePath = Path()
    val areaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val airspacePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val airspaceLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val segmentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    val segmentTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val windPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { typeface = AppConfig.symbolTypeface }
    val dashEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
    val windDashEffect = DashPathEffect(floatArrayOf(20f, 10f), 0f)

    override fun createDefaultSettings(): ArrayList<org.sollerel.BelraRo.widget.Widget?> {
        val s = createSettings(true)
        _wsType = ContactSetting("sideview_type", R.string.wSideViewType, 0,
            intArrayOf(R.string.wSideViewTypeBearing, R.string.wSideViewTypeTask), SideViewType.SIDE_BEARING)
        s.add(_wsType)
        _wsAvg = TimeIntervalSetting("avg", R.string.widgetSettingsAvgInterval, 20000)
        s.add(_wsAvg)
        return s
    }

    /** Pixel column of a distance ahead. */
    fun timeToX(distance: Double): Float = (distance / trajectory.rangeMeters * width).toFloat()

    override fun onStart() {
        super.onStart()
        // The null check keeps a repeated onStart from launching a second loop.
        if (scope == null) {
            scope = CoroutineScope(Dispatchers.Default + Job()).also { it.launch { redrawLoop() } }
        }
    }

    override fun onStop() {
        super.onStop()
        scope?.cancel()
        // Cleared so that the next onStart starts a new loop.
        scope = null
    }

    override fun invalidateAll() {
        // trySend does not suspend, so it can be called from the UI thread.
        redrawRequests.trySend(kotlin.Unit)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Shows the last finished picture; nothing until the first one exists.
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }
}
