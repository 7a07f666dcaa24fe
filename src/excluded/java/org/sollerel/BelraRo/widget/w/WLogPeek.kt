/*
 * Shows the most recent log lines in a monospace TextView that fills the widget, and can filter
 * them by a substring and reverse their order. refresh takes the text from Logger, then hands off
 * to the parent refresh. Appearance settings change the view's styling through updateLabel, which
 * runs from their listeners and before every measure pass. The settings list puts a header first,
 * then the parent's settings, then this widget's own.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.Widget
import unnamed.BooleanSetting
import unnamed.ChoiceSetting
import unnamed.ColorSetting
import unnamed.HeaderSetting
import unnamed.Logger
import unnamed.Setting
import unnamed.StringSetting
import unnamed.WidgetInfo

@Suppress("UNUSED")
class WLogPeek(context: Context) :
    Widget(context, 10, 20) {
    private val linesCount =
        ChoiceSetting(this, intArrayOf(3, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50), 0)
    private val reversedOrder = BooleanSetting("reverse", R.string.widgetSettingsReversedOrder, 0, false)
    private val filterText = StringSetting(
        R.string.widgetSettingsFilterLines,
        1,
        R.string.widgetSettingsFilterLinesHelp,
        "filter",
        ""
    )
    internal val textColor =
        ColorSetting("color_text", R.string.widgetSettingsTextColor, Color.rgb(0, 0, 0), false)
    internal val backgroundColor = ColorSetting(
        "color_bg",
        R.string.widgetSettingsBackgroundColor,
        Color.argb(0, 0xff, 0xff, 0xff),
        false
    )
    internal val textSize = ChoiceSetting(
        this,
        intArrayOf(3, 5, 6, 7, 8, 9, 10, 12, 15, 17, 20, 22, 25, 27, 30, 35, 40, 45, 50),
        2
    )
    private val padding = ChoiceSetting(this, intArrayOf(0, 1, 2, 3, 4, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50), 1)

    val textView: TextView = TextView(context)

    init {
        this.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Each appearance setting restyles the view as soon as it changes, without waiting for the
        // next refresh or layout pass.
        textColor.listener = { updateLabel() }
        backgroundColor.listener = { updateLabel() }
        textSize.listener = { updateLabel() }
        padding.listener = { updateLabel() }
    }

    // null entries act as separators in the settings list
    private val settingsList: List<Setting?> = buildList {
        add(HeaderSetting())
        addAll(super.settings)
        addAll(
            listOf(
                null, linesCount, reversedOrder, filterText, null, textColor, backgroundColor, textSize
            )
        )
    }

    override val settings: List<Setting?>
        get() = settingsList

    override fun refresh() {
        val filter = filterText.value
        var lines = if (filter.isNotEmpty()) {
            // The filter runs after the last lines are fetched, so fewer lines than chosen can
            // show. For example, if 10 lines are fetched and only 2 contain the filter text, only
            // those 2 appear.
            Logger.instance.getLastLines(linesCount.value).filter {
                it.contains(filter)
            }
        } else {
            Logger.instance.getLastLines(linesCount.value)
        }
        // Reversing happens after filtering, so it changes only the order of the lines that
        // matched.
        if (reversedOrder.value) { lines = lines.asReversed() }
        // The lines are joined with no separator, so any line breaks on screen must already be in
        // the logged lines.
        textView.text = lines.joinToString("")
        super.refresh()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Styling is applied before measuring, so the current padding and text size count toward
        // the measured size.
        updateLabel()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun updateLabel() {
        val p = padding.value
        // setPadding takes raw pixels, so the chosen value is applied unscaled on all four sides.
        textView.setPadding(p, p, p, p)
        textView.setTextColor(textColor.colorValue())
        textView.setBackgroundColor(backgroundColor.colorValue())
        // The stored size is read as tenths of a millimetre, so a value of 6 gives text 0.6 mm
        // high.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_MM, textSize.value / 10f)
        textView.typeface = Typeface.MONOSPACE
    }

    companion object : WidgetInfo(
        R.string.wTestingLogPeekTitle,
        R.string.wTestingLogPeekDescription
    )
}
