/*
 * Runs an endless drawing loop that takes markers from glassManager.sampleBuffer and redraws the
 * WidgetManager held in pages through processor. Each pass waits up to about 980 ms after nextRun
 * for a marker. A timeout gives a regular redraw plus timed redraws of connected widgets. Markers
 * apply settings, draw a connect test pattern, post a text notification, reload from storedGlasses
 * or reset everything. Branches that draw also reset nextRun, so the next wait counts from that
 * draw. Cancellation is checked at the top of each pass.
 */
package org.sollerel.BelraRo.activelook

import com.activelook.activelooksdk.Glasses
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeoutOrNull
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.activelook.glasslib.GWInstruction
import org.sollerel.BelraRo.activelook.glasslib.GlassProcessor
import org.sollerel.BelraRo.activelook.glasslib.TextBounds
import org.sollerel.BelraRo.util.Logger

/**
 * pages is a shared reference, so the RELOAD branch can swap in storedGlasses and later passes
 * draw the new manager.
 */
class DrawCycleCoroutine (val glassManager: GlassManager, val pages: Ref.ObjectRef<WidgetManager>, val processor: GlassProcessor, val glapi: GlassRenderer, val glasses: Glasses?) {

    suspend operator fun invoke () {
        // drop messages queued before the cycle starts
        while (glassManager.sampleBuffer.tryReceive().getOrNull() != null) {
        }

        var nextRun = System.currentTimeMillis()
        // The first draw passes false like the timed redraw; only branches that clear or reset the
        // screen pass true.
        pages.element.draw(processor, false)
        while (true) {
            currentCoroutineContext().job.ensureActive()
            // With nextRun at 1000 and now 1500 this waits 480 ms; at 2100 it is -120, which logs
            // a warning and, clamped to 0, makes withTimeoutOrNull return null at once.
            val timeToThrottle = 980 + nextRun - System.currentTimeMillis()
            if (timeToThrottle < 0) {
                Logger.logWarningTagged("glassManager", "Drawing too late!")
            }
            val m: TypeMarker? = withTimeoutOrNull(timeToThrottle.coerceAtLeast(0)) {
                glassManager.sampleBuffer.receive()
            }

            // Any non-connect result, timeouts included, is dropped while connectTime is at most
            // 3000 ms old. With a connect at 10000, results up to 13000 are skipped. The first one
            // after that clears connectTime and forces a full redraw instead of being handled.
            if (m != TypeMarkerConnected) {
                // shortly after connecting, only another connect is handled
                if (glassManager.connectTime != null && glassManager.connectTime!! + 3000 >= System.currentTimeMillis()) {
                    nextRun = System.currentTimeMillis()
                    continue
                } else if (glassManager.connectTime != null) {
                    glassManager.connectTime = null
                    nextRun = System.currentTimeMillis()
                    glapi.clearScreen()
                    pages.element.draw(processor, true)
                    continue
                }
            }

            if (m is TypeMarkerSettings) {
                glassManager.applySettings(glapi, glasses)
            } else if (m is TypeMarkerConnected) {
                // This opens the 3000 ms window checked above; the pattern then outlines the
                // 252×204 area, crosses it diagonally, adds corner rects and is flushed.
                glassManager.connectTime = System.currentTimeMillis()
                glassManager.applySettings(glapi, glasses)
                glapi.clearScreen()
                glapi.color(15.toUByte())
                glapi.line(0, 0, 251, 0)
                glapi.line(0, 0, 0, 203)
                glapi.line(0, 203, 251, 203)
                glapi.line(252, 0, 251, 203)
                glapi.color(8.toUByte())
                glapi.line(0, 0, 251, 203)
                glapi.line(251, 0, 0, 203)
                glapi.rect(-52, -52, 0, 0)
                glapi.rect(251, -52, 303, 0)
                glapi.rect(-52, 203, 0, 255)
                glapi.rect(251, 203, 303, 255)
                glapi.glasses?.flush()
            } else if (m is TypeMarkerText) {
                val widgetManager = pages.element
                val config = processor.config
                val canvas = Canvas2(252, 204, false, config)
                // largest font whose wrapped text fits, else the first font with the text cut
                val (fontId, font, lines) = run {
                    for (fontId in GlassManager.fontFamily.reversed()) {
                        val font = canvas.config.fonts[fontId]!!
                        if (font.textWidth(m.text) <= 252) {
                            return@run Triple(fontId, font, listOf(m.text))
                        }
                        val wrapped = Canvas2.wrapText(m.text, font)
                        val widest = wrapped.maxOf { font.textWidth(it) }
                        // Wrapped lines must stack within 68 and none may exceed 252: with line
                        // height 24, two lines (48) fit and three (72) do not.
                        if (font.lineHeight() * wrapped.size <= 68 && widest <= 252) {
                            return@run Triple(fontId, font, wrapped)
                        }
                    }
                    val fontId = GlassManager.fontFamily[0]
                    val font = canvas.config.fonts[fontId]!!
                    // The fallback keeps only the lines that fit in 68, e.g. 3 for line height 20.
                    val maxLines = 68 / font.lineHeight()
                    val wrapped = Canvas2.wrapText(m.text, font)
                    Triple(fontId, font, wrapped.subList(0, minOf(wrapped.size, maxLines)))
                }
                val dtext = lines.mapIndexed { i, s ->
                    val width = font.textWidth(s).roundToInt()
                    // Lines are centred on x 126: width 100 starts at 76; y steps by one line
                    // height per line.
                    val x = 126 - width / 2
                    val y = i * font.lineHeight()
                    Pair(s, TextBounds(fontId, x.coerceAtLeast(0), y.coerceAtLeast(0), y - font.fontMetrics().ascent, width, font.lineHeight()))
                }
                val textHeight = dtext.sumOf { it.second.height }
                canvas.layout(0, 0, canvas.width, textHeight) { layout ->
                    layout.color(0)
                    layout.fillRect(layout.width - 1, layout.height - 1)
                    for ((s, bounds) in dtext) {
                        layout.text(bounds.x, bounds.y, 15, bounds.font, s)
                    }
                }
                // This puts the block at the canvas bottom: two lines of height 24 give top 156,
                // and each instruction is shifted down by it before being stored with its time.
                val top = canvas.height - textHeight
                val shownAt = System.currentTimeMillis()
                widgetManager.pendingNotification = Pair(shownAt, GWPageNotification(top, canvas.width, textHeight, ArrayList(canvas.instructions.map { it.translate(0, top) })))
                nextRun = System.currentTimeMillis()
                pages.element.draw(processor, false)
            } else if (m == TypeMarkerAction.RELOAD) {
                glapi.clearScreen()
                // RELOAD swaps in storedGlasses and force-draws it on a cleared screen.
                pages.element = glassManager.storedGlasses
                nextRun = System.currentTimeMillis()
                pages.element.draw(processor, true)
            } else if (m == TypeMarkerAction.RESET) {
                // RESET resets processor and renderer, reruns setup with true, then force-redraws
                // on a cleared screen.
                processor.reset()
                glapi.reset()
                glapi.setup(true)
                glapi.clearScreen()
                nextRun = System.currentTimeMillis()
                pages.element.draw(processor, true)
            } else if (m == null) {
                // Set before drawing so the logged time covers draw and flush.
                nextRun = System.currentTimeMillis()
                pages.element.draw(processor, false)
                glapi.glasses?.flush()
                Logger.logDebugTagged("glassManager", "Drawing cycle: ${System.currentTimeMillis() - nextRun}ms")

                // Every widget must be a PlacedWidget, or the cast throws.
                if (pages.element.widgets.any { (it as PlacedWidget).widget.isConnected }) {
                    // redraw animated widgets at the listed offsets within the cycle
                    for (threshold in GlassManager.brightnessThresholds) {
                        // Thresholds are offsets from nextRun; passed ones are skipped. Threshold
                        // 500 with 120 ms gone waits 380 ms, then resends only the connected
                        // widgets' commands.
                        val wait = threshold - (System.currentTimeMillis() - nextRun)
                        if (wait > 0) {
                            delay(wait)
                            val animated = pages.element.widgets.flatMap {
                                if ((it as PlacedWidget).widget.isConnected) it.buildCommands(processor.config) else emptyList<GWInstruction>()
                            }
                            @Suppress("UNCHECKED_CAST") processor.process(ArrayList(animated as List<GWInstruction>), true)

                            glapi.glasses?.flush()
                        }
                    }
                }
            }
        }
    }
}
