/*
 * Sends drawing calls to the glasses and, when a bitmap is supplied, repeats them on a Canvas
 * preview of the same screen, so either target may be absent. Each draw method first sends its
 * command to the glasses through the companion's rlx/rly mapping, then draws on the preview with
 * the shared paint. Color and style on that paint carry over from one call to the next.
 * updateConfig uploads the configuration and its fonts while showing an image, text and a progress
 * bar. drawElement replays a stored layout's commands on the preview, and the short-named methods
 * near the end only delegate.
 */
package org.sollerel.BelraRo.activelook

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import app.device.ConfigurationDescription
import app.device.FreeSpace
import com.activelook.activelooksdk.Glasses
import com.activelook.activelooksdk.types.FontData
import com.activelook.activelooksdk.types.ImgStreamFormat
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.Logger
import org.sollerel.BelraRo.activelook.glasslib.GlassConfig
import org.sollerel.BelraRo.activelook.glasslib.LayoutBitmap
import org.sollerel.BelraRo.activelook.glasslib.LayoutCirc
import org.sollerel.BelraRo.activelook.glasslib.LayoutCircf
import org.sollerel.BelraRo.activelook.glasslib.LayoutColor
import org.sollerel.BelraRo.activelook.glasslib.LayoutFont
import org.sollerel.BelraRo.activelook.glasslib.LayoutGauge
import org.sollerel.BelraRo.activelook.glasslib.LayoutLine
import org.sollerel.BelraRo.activelook.glasslib.LayoutPoint
import org.sollerel.BelraRo.activelook.glasslib.LayoutRect
import org.sollerel.BelraRo.activelook.glasslib.LayoutRectf
import org.sollerel.BelraRo.activelook.glasslib.LayoutText

/**
 * Either glasses or bitmap may be null: with no glasses every glasses call is skipped, and with no
 * bitmap canvas is null, so only the glasses are drawn to.
 */
class GlassRenderer(val glasses: Glasses?, val config: GlassConfig, val bitmap: Bitmap?) {
    val canvas: Canvas? = if (bitmap != null) Canvas(bitmap) else null

    /**
     * Shared by every preview draw, and methods set its style and color without restoring them, so
     * a later call inherits the last values; for example, clearScreen leaves it black until
     * setGray or a LayoutColor changes it.
     */
    val paint = Paint().apply {
        strokeWidth = 1f
        color = Color.rgb(255, 255, 255)
        isAntiAlias = false
        hinting = Paint.HINTING_ON
    }
    /**
     * Zero saturation turns bitmaps gray on the preview; used for the loading image and layout
     * images.
     */
    val grayPaint = Paint().apply {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f)
        colorFilter = ColorMatrixColorFilter(matrix)
    }

    /**
     * Caches keyed by layout or image id; reset empties all six together.
     */
    val frames = LinkedHashMap<Any, Byte>()
    /**
     * Width and height per layout id; drawElement draws nothing, on glasses or preview, for an id
     * missing here.
     */
    val measures = LinkedHashMap<Byte, ElementMeasure>()
    val sprites = LinkedHashMap<Any, Any>()
    val bitmaps = LinkedHashMap<Byte, Bitmap>()
    /**
     * Per layout id, the layout plus a map from ImageBaseId to a pair whose first value is the key
     * into bitmaps.
     */
    val layouts = LinkedHashMap<Byte, Pair<TextLayoutBase, Map<ImageBaseId, Pair<Int, Int>>>>()
    val lines = LinkedHashMap<List<Pair<Short, Short>>, List<Byte>>()

    /**
     * Suspends until the glasses' battery callback delivers its value, or returns 50 at once
     * without glasses; if the callback never fires, the coroutine stays suspended.
     */
    suspend fun readPressure(): Int {
        val glasses = glasses ?: return 50
        return suspendCancellableCoroutine<Int> { cont -> glasses.battery { cont.resume(it) } }
    }

    /**
     * Paints the whole 252 by 204 preview black and leaves paint black with FILL_AND_STROKE, so
     * setGray is needed before anything visible is drawn.
     */
    fun clearScreen() {
        glasses?.clear()
        paint.apply {
            color = Color.BLACK
            style = Paint.Style.FILL_AND_STROKE
        }
        canvas?.drawRect(0f, 0f, 252f, 204f, paint)
    }

    /**
     * Maps a 0..15 level onto 0..255 gray for the preview: level 10 gives round(2550 / 15) = 170,
     * and level 15 gives 255.
     */
    fun setGray(level: Byte) {
        glasses?.color(level)
        paint.apply {
            val y = (level * 255 / 15f).roundToInt()
            color = Color.rgb(y, y, y)
        }
    }

    /**
     * Only a missing name, a version other than config.version, or force leads to a full rewrite
     * with font upload; otherwise the existing configuration is just activated.
     */
    suspend fun updateConfig(force: Boolean) {
        if (glasses == null) return
        val cfgList = suspendCancellableCoroutine<List<ConfigurationDescription>> { cont -> glasses.cfgList { cont.resume(it) } }
        Logger.logDebugTagged("glassManager", "CONFLIST: $cfgList")
        val t = suspendCancellableCoroutine<FreeSpace> { cont -> glasses.cfgFreeSpace { cont.resume(it) } }
        // Below 10% free, for example 90 of 1000, the least used configuration and this one are
        // deleted and flushed before the version check.
        if ((t.freeSpace.toDouble() / t.totalSize) < 0.1) {
            glasses.cfgDeleteLessUsed()
            glasses.cfgDelete(config.name)
            glasses.flush()
        }
        val activeConfig = cfgList.find { it.name == config.name }
        if (activeConfig == null || activeConfig.version.toInt() != config.version || force) {
            // not found or different version, need update
            glasses.clear()

            //
            // first render image
            //
            config.resourceId?.let {
                // load
                val loadedImage = BitmapFactory.decodeResource(AppConfig.getContext().resources, it)
                // resize
                val w = 60
                // Scales to 60 pixels wide and keeps the aspect ratio: a 200 by 100 image becomes
                // 60 by 30.
                val (nw, nh) = w to loadedImage.height * w / loadedImage.width
                val resizedImage = Bitmap.createScaledBitmap(loadedImage, nw, nh, true)
                // draw
                val px = 126 - resizedImage.width / 2
                // Centers the image on (126, 102); at 60 by 30 that gives px 96 and py 87.
                val py = 102 - resizedImage.height / 2
                // Passes the mirrored far corner, rlx(155) = 122 and rly(116) = 113 in the
                // example, because mirroring both axes makes that corner the one with the smallest
                // glasses coordinates.
                glasses.imgStream(resizedImage, ImgStreamFormat.MONO_1BPP, rlx(px + resizedImage.width - 1), rly(py + resizedImage.height - 1))
                canvas?.drawBitmap(resizedImage, px.toFloat(), py.toFloat(), grayPaint)
            }
            //
            // render text
            //
            val font = config.fonts[1.toByte()]
            // Falls back to 24 when font 1 or its metrics are missing; the glasses get a point at
            // the shifted y, while the preview draws "Loading..." at (90, 154).
            val offset = font?.fontMetrics?.ascent ?: 24
            val x = 90
            val y = 154 - offset
            glasses.point(rlx(x), rly(y))
            canvas?.let {
                font?.drawText(it, "Loading...", 90.toFloat(), 154.toFloat(), paint.color)
            }

            delay(200)

            // The steps on the glasses run in this order: delete and flush the old configuration,
            // write the new one, upload each font, then activate it with cfgSet once the bar is
            // full.
            Logger.logInfoTagged("glassApi", "Deleting old config")
            glasses.cfgDelete(config.name)
            glasses.flush()
            delay(3_000)
            glasses.cfgWrite(config.name, config.version, config.level)
            // i counts fonts already uploaded, so the bar shows progress before each upload: with
            // 4 fonts and i = 2 the fill reaches 63 + 2 * 126 / 4 = 126.
            for ((i, fontEntry) in config.fonts.entries.withIndex()) {
                val (uFontId, fontRenderer) = fontEntry
                val size = config.fonts.size
                // draw progress bar frame
                setGray(10)
                // These are rlx and rly of the preview frame (63, 174)-(189, 184), giving 214, 55,
                // 88 and 45.
                glasses.rect(214, 55, 88, 45)
                paint.apply {
                    style = Paint.Style.STROKE
                }
                canvas?.drawRect(63.toFloat(), 174.toFloat(), 189 + 1.toFloat(), 184 + 1.toFloat(), paint)
                // fill progress bar
                fillRect(63, 174, 63 + (i * 126 / size), 184)
                delay(300)
                // Each font is rendered to bitmap data and saved on the glasses under its map key.
                val fontData = fontRenderer.renderBitmapData()
                val msg = FontData(fontData)
                Logger.logInfoTagged("glassManager", "Uploading font ${uFontId} - size: ${fontData.size}")
                glasses.fontSave(uFontId, msg)
                delay(1_100)
            }
            //
            // finish progress bar
            //
            setGray(10)
            glasses.rect(214, 55, 88, 45)
            paint.apply {
                style = Paint.Style.STROKE
            }
            canvas?.drawRect(63.toFloat(), 174.toFloat(), 189 + 1.toFloat(), 184 + 1.toFloat(), paint)
            // The final fill reaches 189, which the loop never does because i stays below size.
            fillRect(63, 174, 189, 184)
            Logger.logInfoTagged("glassManager", "Configuration update done")

            delay(1_000)
            glasses.cfgSet(config.name)
        } else {
            Logger.logInfoTagged("glassManager", "Configuration already updated")
            // Already current, so the configuration is only activated and its header written
            // again.
            glasses.cfgSet(config.name)
            glasses.cfgWrite(config.name, config.version, config.level)
        }
    }

    /**
     * Shows layout id with text on the glasses at (x, y), then rebuilds it on the preview by
     * replaying the layout's commands in element-local coordinates.
     */
    fun drawElement(id: Byte, x: Int, y: Int, text: String) {
        val measure = measures[id] ?: return
        // The glasses get the mirrored far corner of the element, x + width - 1 and y + height -
        // 1.
        glasses?.layoutDisplayExtended(id, rlx(x + (measure.width - 1)), rly(y + measure.height - 1).toByte(), text)

        val canvas = canvas ?: return
        // The preview part needs both a canvas and a stored layout; otherwise only the glasses are
        // updated.
        val (layout, images) = layouts[id] ?: return

        canvas.save()
        // Clipping to the layout size keeps commands inside the element; save here and restore at
        // the end undo both the clip and the matrix.
        canvas.clipRect(x.toFloat(), y.toFloat(), x.toFloat() + layout.getWidth(), y.toFloat() + layout.getHeight())
        val matrix = Matrix()
        matrix.postTranslate(x.toFloat(), y.toFloat())
        canvas.setMatrix(matrix)

        // LayoutFont commands change this id, and later LayoutText commands use it; it starts at
        // 0.
        var fontId = 0.toByte()
        for (command in layout.getCommands()) {
            if (command is LayoutBitmap) {
                // Images are looked up by resource id and box size; one with no match in images or
                // bitmaps is skipped.
                val matching = images[ImageBaseId(command.resourceId, command.width, command.height)] ?: continue
                val matchingId = matching.first.toByte()
                val bitmap = bitmaps[matchingId] ?: continue

                var xx = command.originX.toFloat()
                var yy = command.reserved.toFloat()
                // With a nonzero box the bitmap is centered in it: a 40 by 20 box with a 30 by 10
                // bitmap shifts it by 5 on each axis.
                if (command.width != 0 && command.height != 0) {
                    xx += command.width / 2f - bitmap.width / 2f
                    yy += command.height / 2f - bitmap.height / 2f
                }
                val color = paint.color
                // A black rectangle erases what lies under the bitmap, then the previous color is
                // put back.
                paint.color = Color.BLACK
                canvas.drawRect(xx, yy, xx + bitmap.width, yy + bitmap.height, paint)
                paint.color = color
                canvas.drawBitmap(bitmap, xx, yy, grayPaint)

            } else if (command is LayoutText) {
                config.fonts[fontId]?.drawText(canvas, command.text, command.x.toFloat(), command.y.toFloat(), paint.color)
            } else if (command is LayoutColor) {
                // Sets the gray the same way setGray does, for all following commands; it stays on
                // the shared paint after drawElement returns.
                val c = (command.color * 255 / 15f).roundToInt()
                paint.color = Color.rgb(c, c, c)
            } else if (command is LayoutCirc) {
                paint.style = Paint.Style.STROKE
                canvas.drawCircle(command.centerX.toFloat(), command.centerY.toFloat(), command.radius.toFloat(), paint)
            } else if (command is LayoutCircf) {
                paint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(command.centerX.toFloat(), command.centerY.toFloat(), command.radius.toFloat(), paint)
            } else if (command is LayoutFont) {
                fontId = command.fontId
            } else if (command is LayoutLine) {
                paint.style = Paint.Style.STROKE
                canvas.drawLine(command.x1.toFloat(), command.y1.toFloat(), command.x2.toFloat() + 1f, command.y2.toFloat() + 1f, paint)
            } else if (command is LayoutPoint) {
                canvas.drawPoint(command.x.toFloat(), command.y.toFloat(), paint)
            } else if (command is LayoutRect) {
                paint.style = Paint.Style.STROKE
                canvas.drawRect(command.x1.toFloat(), command.y1.toFloat(), command.x2.toFloat(), command.y2.toFloat(), paint)
            } else if (command is LayoutRectf) {
                paint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawRect(0f, 0f, command.x2.toFloat(), command.y2.toFloat(), paint)
            } else if (command is LayoutGauge) {
                val ocolor = paint.color
                paint.style = Paint.Style.FILL_AND_STROKE
                paint.color = Color.BLACK
                // Blacks out the gauge's bounding square before the sectors are drawn.
                canvas.drawRect((command.originX - command.radius).toFloat(), (command.originY - command.radius).toFloat(), (command.originX + command.radius).toFloat(), (command.originY + command.radius).toFloat(), paint)
                val cw = command.clockwise
                val startA = command.startAngle
                val endA = command.endAngle
                // Angles are indices of 16 sectors of 22.5 degrees, and a range that passes index
                // 0 is extended by 16: clockwise from 14 to 2 gives 14..18, five sectors;
                // counter-clockwise from 2 to 14 gives 18 down to 14.
                val angles = if (cw) {
                    val arangeEnd = if (endA < startA) endA + 16 else endA
                    (startA..arangeEnd).toList()
                } else {
                    val arangeEnd = if (startA < endA) startA + 16 else startA
                    arangeEnd.downTo(endA).toList()
                }
                val indices = angles.size
                val stepAngle = 360f / 16
                val innerGaugeRadius = command.innerRadius
                val value = command.value
                // value is a percentage of the sectors: 60 with five sectors lights round(3.0) =
                // 3.
                val points = (value.toDouble() / 100 * indices).roundToInt()
                // Gray rises along the range: five sectors get 51, 102, 153, 204 and 255, and only
                // the first points of them are drawn.
                val gradient = angles.mapIndexed { index, angleIdx -> angleIdx to (((index + 1f) / indices) * 255f).roundToInt() }
                for ((angleIdx, gray) in gradient.take(points)) {
                    // Index 14 starts at 90 + 22.5 * 13 = 382.5 degrees; the modulo wraps extended
                    // indices, so 18 falls back to sector 1 at 112.5.
                    val arcStartAngle = 90 + stepAngle * ((angleIdx + 16 - 1) % 16)
                    paint.color = Color.rgb(gray, gray, gray)
                    // Each sector is drawn as a filled wedge at the outer radius, then a black
                    // wedge at innerRadius cuts it down to a ring segment.
                    canvas.drawArc(command.originX.toFloat() - command.radius, command.originY.toFloat() - command.radius, command.originX.toFloat() + command.radius, command.originY.toFloat() + command.radius, arcStartAngle, stepAngle, true, paint)
                    paint.color = Color.BLACK
                    canvas.drawArc(command.originX.toFloat() - innerGaugeRadius, command.originY.toFloat() - innerGaugeRadius, command.originX.toFloat() + innerGaugeRadius, command.originY.toFloat() + innerGaugeRadius, arcStartAngle, stepAngle, true, paint)
                }
                paint.color = ocolor
            }
        }
        // After the commands, a TextLayout draws the element's text with its own font and fg level
        // at textX, textY.
        if (layout is TextLayout) {
            config.fonts[layout.font]?.let { fontRenderer ->
                val textX = layout.textX.toFloat()
                val textY = layout.textY.toFloat()
                val c = (layout.fg * 255 / 15f).roundToInt()
                fontRenderer.drawText(canvas, text, textX, textY, Color.rgb(c, c, c))
            }
        }
        canvas.restore()
    }

    fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int) {
        glasses?.line(rlx(x1), rly(y1), rlx(x2), rly(y2))
        paint.apply {
            style = Paint.Style.STROKE
        }
        // One pixel is added to both ends on the preview, as LayoutLine commands also do.
        canvas?.drawLine(x1.toFloat(), y1.toFloat(), x2.toFloat() + 1, y2.toFloat() + 1, paint)
    }

    fun drawPolyline(points: List<Pair<Int, Int>>) {
        // The glasses get all points as one flat array of mirrored x, y pairs. The preview draws
        // the segments between neighbouring points without the extra pixel, and draws nothing for
        // fewer than two points.
        glasses?.polyline(points.flatMap { listOf(rlx(it.first), rly(it.second)) }.toShortArray())
        canvas ?: return
        paint.apply {
            style = Paint.Style.STROKE
        }
        for ((a, b) in points.zipWithNext()) {
            canvas.drawLine(a.first.toFloat(), a.second.toFloat(), b.first.toFloat(), b.second.toFloat(), paint)
        }
    }

    fun fillRect(x1: Int, y1: Int, x2: Int, y2: Int) {
        glasses?.rectf(rlx(x1)
, rly(y1), rlx(x2), rly(y2))
        paint.apply {
            style = Paint.Style.FILL_AND_STROKE
        }
        // Canvas fills up to but not including right and bottom, so adding 1 makes the preview
        // cover column x2 and row y2 too.
        canvas?.drawRect(x1.toFloat(), y1.toFloat(), x2.toFloat() + 1, y2.toFloat() + 1, paint)
    }

    // The names GlassProcessor, GlassManager and the draw cycle use for the calls above
    val layoutSizes get() = measures
    val layoutImages get() = layouts
    val preview: Canvas? get() = canvas

    fun showLayout(id: Byte, x: Int, y: Int, text: String) = drawElement(id, x, y, text)

    /** Forgets all layouts, images and measures known to be on the glasses. */
    fun reset() {
        frames.clear()
        measures.clear()
        sprites.clear()
        bitmaps.clear()
        layouts.clear()
        lines.clear()
    }


    fun clear() = clearScreen()

    fun setColor(level: Byte) = setGray(level)

    /**
     * toByte leaves levels 0 to 15 unchanged.
     */
    fun color(level: UByte) = setGray(level.toByte())

    fun line(x1: Int, y1: Int, x2: Int, y2: Int) = drawLine(x1, y1, x2, y2)

    /**
     * rect fills the area, because it maps to fillRect and not to a stroked outline.
     */
    fun rect(x1: Int, y1: Int, x2: Int, y2: Int) = fillRect(x1, y1, x2, y2)

    /** Uploads the configuration to the glasses when they lack it (always when forced). */
    suspend fun setup(force: Boolean) = updateConfig(force)

    /** Starts a session on a clear screen. */
    fun prepare() = clearScreen()

    /**
     * Returns the value of readPressure, which comes from the glasses' battery callback.
     */
    suspend fun readBrightnessLevel(): Int = readPressure()

    companion object {
        val formats = GlassFrameRenderer()

        // the glasses address the display mirrored in both axes relative to the canvas

        fun rlx(x: Int): Short = (278 - x - 1).toShort()
        // rlx(x) is 277 - x and rly(y) is 229 - y; for example, preview (63, 174) becomes glasses
        // (214, 55), the progress bar corner in updateConfig.
        fun rly(y: Int): Short = (230 - y - 1).toShort()
    }
}
