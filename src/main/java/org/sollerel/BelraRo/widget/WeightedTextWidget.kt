/*
 * Base widget that stacks text lines from the subclass's getLayoutData into sections whose heights
 * follow per-line weights. setCallback draws on the glasses canvas and onDraw draws on an Android
 * Canvas; both place an optional title on top. onDraw records the drawn lines and color in
 * labelCache. invalidateAll compares fresh data with that cache and redraws only when something
 * changed. createDefaultSettings sets the lateinit settings that the draw methods read, so it must
 * run first.
 */
package org.sollerel.BelraRo.widget

import android.content.Context
import android.graphics.Canvas
import app.widget.settings.CheckBoxSetting
import app.widget.settings.TitleWidget
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.GlassDevice
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.util.Logger
import java.text.Normalizer
import java.util.ArrayList
import kotlin.system.measureTimeMillis

abstract class WeightedTextWidget(context: Context, resTitle: Int, maxWidth: Int, maxHeight: Int) : BaseWidget(context, maxWidth, maxHeight), GlassDevice {
    val defaultTitle = resources.getString(resTitle)
    val labelBuffer = arrayOf("")

    // labels and color of the last drawn layout
    val labelCache = WeightedLines(emptyList())

    lateinit var _wsShowTitle: CheckBoxSetting
    lateinit var _wsTitle: TitleWidget
    lateinit var _wsHideLabels: CheckBoxSetting

    abstract fun getLayoutData(): WeightedLines?

    final override fun isConnected(): Boolean = false

    override fun getGSettings(): List<Widget> = settings.drop(3)

    /**
     * Appends the show-title, title and hide-labels settings after the createSettings(true)
     * entries, followed by a trailing null entry.
     */
    final override fun createDefaultSettings(): ArrayList<Widget?> {
        return createSettings(true).apply {
            this += CheckBoxSetting(R.string.widgetSettingsShowTitle, 0, "_title", true).also { _wsShowTitle = it }
            this += TitleWidget().also { _wsTitle = it }
            this += CheckBoxSetting(R.string.widgetSettingsHideLabels, 0, "_hide_labels", false).also { _wsHideLabels = it }
            this += null
        }
    }

    final override fun setCallback(canvas: Canvas2) {
        measureTimeMillis {
            val data = getLayoutData()
            if (data == null) {
                // With no data and labels hidden, nothing is drawn, not even the title.
                if (_wsHideLabels.checked) return
            }

            var top = 0
            var height = canvas.height
            if (_wsShowTitle.checked) {
                canvas.drawSection(0, 0, canvas.width, 11) {
                    val t = Normalizer.normalize(title, Normalizer.Form.NFD).replace("[^\\p{ASCII}]".toRegex(), "")
                    val f = canvas.measureText(it.width, it.height, 2, 1, t)
                    it.drawText(f.x, f.y, 15, f.font, t)
                    top += it.height
                    height -= it.height
                }
            }

            if (data == null) {
                canvas.drawSection(0, top, canvas.width, height) { it.setBackground(0) }
                return
            }

            val colors = GlassColors.forKind(data.color)
            val bgColor = colors.second
            val fgColor = colors.first
            // This is integer division. Height 53 with total weight 4 gives 13 per weight unit, so
            // a weight-2 line gets 26 and the remainder is left unused.
            val sHeight = height / data.totalWeight
            for ((i, l) in data.lines.withIndex()) {
                val sectionHeight = data.weights[i] * sHeight
                canvas.drawSection(0, top, canvas.width, sectionHeight) {
                    it.setBackground(bgColor)
                    val f = it.measureText(it.width, it.height, 2, 1, l)
                    it.drawTextFg(f.x, f.y, fgColor, f.font, l)
                }
                top += sectionHeight
            }
        }
    }

    final override fun invalidateAll() {
        try {
            measureTimeMillis {
                val data = getLayoutData()

                val cache = labelCache
                // With no data, the widget counts as unchanged only if the cache holds no lines;
                // otherwise both the lines and the color must match.
                val unchanged = if (data == null) cache.lines.isEmpty() else cache.lines == data.lines && cache.color == data.color

                if (!unchanged)
                    invalidate()
                else
                    Unit
            }

        } catch (e: Exception) {
            // Errors from getLayoutData or the comparison are logged here, not passed on.
            Logger.logErrorException(e)
        }
    }


    final override fun onDraw(canvas: Canvas) {
        measureTimeMillis {
            val c = canvas

            val data = getLayoutData()
            if (data == null) {
                // The color from the last non-null data stays in the cache when the lines are
                // cleared.
                labelCache.lines = emptyList()
            } else {
                labelCache.lines = data.lines
                labelCache.color = data.color
            }

            if (data == null) {
                if (_wsHideLabels.checked) return
            }
            super.onDraw(c)

            var top = 0 // vertical offset of current area
            if (_wsShowTitle.checked) {
                val th = style.getLabelHeight()
                style.drawCenteredLabel(c, width, title)
                top += th
            }

            if (data == null) {
                return
            }

            val titleHeight = top
            var wa = 0
            for ((i, l) in data.lines.withIndex()) {
                wa += data.weights[i]
                // Bottom edges come from cumulative weights, so rounding errors don't add up. For
                // example, height 100, title 10 and weights 1 and 2 (total 3) put the bottoms at
                // 40 and 100.
                val ha = (height - titleHeight) * wa / data.totalWeight + titleHeight
                labelBuffer[0] = l
                style.drawTextLines(c, 0, top, width, ha, data.fitStates[i], 0, data.color, labelBuffer)
                top = ha
            }
        }
    }

    /**
     * Falls back to the resource title when the title setting returns an empty string.
     */
    val title: String
        get() {
            val s = _wsTitle.getEffectiveTitle()
            return if (s.isEmpty()) defaultTitle else s
        }
}
