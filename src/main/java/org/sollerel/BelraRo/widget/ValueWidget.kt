/*
 * Base for widgets that show a single formatted value from the subclass's getValue(), optionally
 * with a title, a bitmap on the left and a unit on the right. onDraw renders onto an Android
 * Canvas, and setCallback lays the same parts out as regions on the glasses Canvas2. onDraw stores
 * each fetched value in lastValue, and invalidateAll redraws only when getValue() differs from it.
 * The lateinit settings are created in createDefaultSettings, which must run before either drawing
 * path, and setSuffix changes the fallback title shown when the user has set none.
 */
package org.sollerel.BelraRo.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.annotation.StringRes
import app.widget.draw.ColorKind
import app.widget.draw.TextFitState
import kotlin.jvm.internal.Ref
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.GlassDevice
import org.sollerel.BelraRo.activelook.GlassManager
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.activelook.glasslib.Layout
import org.sollerel.BelraRo.config.AppConfig
import org.sollerel.BelraRo.util.DrawableUtils
import org.sollerel.BelraRo.util.FormattedValue
import app.widget.settings.CheckBoxSetting
import app.widget.settings.TitleWidget
import kotlin.math.roundToInt

abstract class ValueWidget : BaseWidget, GlassDevice {
    /**
     * The plain resource title; setSuffix builds on it and it never changes.
     */
    val defaultTitle: String
    /**
     * The fallback title: defaultTitle plus an optional suffix.
     */
    var suffixedTitle: String

    /**
     * paint, srcRect and dstRect are reused by every onDraw call for the left bitmap instead of
     * being created per draw.
     */
    val paint = Paint()
    val srcRect = Rect()
    val dstRect = Rect()
    /**
     * Fit state for the unit text only; the value text uses an entry of textStyles chosen by the
     * value's textTypeIndex.
     */
    val textLayout = TextFitState()
    /**
     * One fit state per textTypeIndex, grown on demand in onDraw so each kind of value keeps its
     * own sizing.
     */
    val textStyles = ArrayList<TextFitState>()
    /**
     * Single-element array reused to pass the value text to the fitted-text drawing calls.
     */
    val lines = arrayOfNulls<String>(1)

    lateinit var showTitleSetting: CheckBoxSetting
    lateinit var titleSetting: TitleWidget
    lateinit var showUnitSetting: CheckBoxSetting


    lateinit var hideLabelsSetting: CheckBoxSetting
    /**
     * The value seen by the most recent onDraw; null before the first draw.
     */
    var lastValue: ColoredValue? = null
    abstract fun getValue(): ColoredValue?

    val title: String
        get() {
            return titleSetting.getEffectiveTitle()
                .ifEmpty {
                    suffixedTitle
                }
        }

    /**
     * With defaultTitle "Speed", the suffix "km/h" gives "Speed km/h", and an empty suffix
     * restores "Speed".
     */
    fun setSuffix(suffix: String) {
        val suffixExtra = if (suffix.isNotEmpty()) " $suffix" else ""
        suffixedTitle = defaultTitle + suffixExtra
    }

    constructor(ctx: Context, @StringRes resTitle: Int) : this(
        ctx,
        resTitle,
        5,
        3
    )

    /**
     * The title is read through AppConfig's resources, and both title fields start with the same
     * string.
     */
    constructor(
        context: Context,
        @StringRes resTitle: Int,
        widthColumns: Int = 5,
        heightColumns: Int = 3
    ) : super(context, widthColumns, heightColumns) {
        this.suffixedTitle = AppConfig.getResources().getString(resTitle)
        this.defaultTitle = this.suffixedTitle
    }

    /**
     * getGSettings takes only the first three entries of this list, so the order of the items
     * added here decides which of them appear there.
     */
    override fun createDefaultSettings(): ArrayList<Widget?> {
        val s = createSettings(true)
        showTitleSetting = CheckBoxSetting(R.string.widgetSettingsShowTitle, 0, "_title", true)
        s.add(showTitleSetting)
        titleSetting = TitleWidget()
        s.add(titleSetting)
        showUnitSetting = CheckBoxSetting(R.string.widgetSettingsShowUnit, 0, "_unit", true)
        s.add(showUnitSetting)
        hideLabelsSetting = CheckBoxSetting(R.string.widgetSettingsHideLabels, 0, "_hide_labels", false)
        s.add(hideLabelsSetting)
        s.add(null)
        return s
    }

    /**
     * Compares through ColoredValue's equals, so returning an equal value does not trigger a
     * redraw.
     */
    final override fun invalidateAll() {
        if (getValue() != lastValue) {
            invalidate()
        }
    }

    final override fun onDraw(canvas: Canvas) {
        val w = this.width
        val newValue = getValue()
        // lastValue is recorded before the early return, so a hidden null value still matches on
        // the next invalidateAll and does not keep invalidating.
        lastValue = newValue
        // With labels hidden and no value, nothing is drawn at all, not even the background that
        // super.onDraw draws.
        if (hideLabelsSetting.checked && newValue == null) {
            return
        }

        super.onDraw(canvas)
        val topOffset = if (showTitleSetting.checked) {
            style.drawCenteredLabel(canvas, width, title)
            style.labelHeight
        } else {
            0
        }
        // A null value leaves only the background and the title.
        newValue ?: return
        var x = 0
        // The scale factor ks shrinks the bitmap to at most a third of the width, or to the height
        // below the title; when both limits apply, the height factor replaces the width one. With
        // width 90 and a bitmap 40 wide, ks = 90 / 120 = 0.75.
        if (newValue.bitmapLeft != 0) {
            var bitmap = DrawableUtils.getBitmap(newValue.bitmapLeft)
            var ks = 1.0f
            if (bitmap.width > (width - x) / 3) {
                ks = (width - x).toFloat() / (bitmap.width * 3)
            }
            if (bitmap.height > height - topOffset) {
                ks = (height - topOffset).toFloat() / bitmap.height
            }
            dstRect.left = 1
            // Centres the scaled bitmap in the band from topOffset to height. With height 60,
            // topOffset 10 and a scaled height of 30, top is 20 and bottom is 50.
            dstRect.top = ((height + topOffset - bitmap.height * ks) / 2).toInt()
            dstRect.right = (bitmap.width * ks).roundToInt() + 0
            dstRect.bottom = ((height + topOffset + bitmap.height * ks) / 2).toInt()
            // The value text starts 2 pixels to the right of the scaled bitmap.
            x += (bitmap.width * ks).toInt() + 2
            srcRect.left = 0
            srcRect.top = 0
            srcRect.right = bitmap.width
            srcRect.bottom = bitmap.height
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint)
        }
        val text = newValue.value.text
        lines[0] = text

        // Grows the list until the index is valid; an index of 2 on an empty list adds three
        // entries.
        while (newValue.textTypeIndex >= textStyles.size) {
            textStyles.add(TextFitState())
        }
        val textLayout = textStyles[newValue.textTypeIndex]
        // Draw the unit beside the value when it is present and enabled
        val textUnit = newValue.value.unit
        if (textUnit != null && showUnitSetting.checked) {
            // t1 is three quarters of the width. If the space right of t1 is larger than the space
            // between x and t1, the split point t2 moves to halfway between x and w. For w = 100
            // and x = 0, t2 = 75; for x = 80, 25 > -5, so t2 = 90.
            val t1 = w - w / 4
            val t2 = if (w - t1 > t1 - x) (x + w) / 2 else t1
            // The value is drawn in the column from x to t2, and the result h is passed to the
            // single-part unit drawing below.
            val h = style.drawFittedTextDefault(
                canvas,
                x,
                topOffset,
                t2,
                height,
                textLayout,
                2,
                2,
                newValue.color,
                lines
            )
            // Two-line unit: both lines with a separator line between them
            if (textUnit.parts.size == 2) {
                // Both unit parts are stacked in the column from t2 to w, using the shared unit
                // fit state.
                style.drawFittedTextDefault(
                    canvas,
                    t2,
                    topOffset,
                    w,
                    height,
                    this.textLayout,
                    0,
                    0,
                    ColorKind.SIMPLE,
                    textUnit.parts
                )

                // Changes the shared style's outline paint, so later users of outlinePaint see a
                // 1-pixel stroke in the simple colour.
                style.outlinePaint.apply {
                    strokeWidth = 1.0f
                    color = this@ValueWidget.style.getColorForRole(ColorKind.SIMPLE)
                }
                // The separator is drawn at the vertical midpoint of the area below the title and
                // inset by an eighth of the unit column on each side; with t2 = 75 and w = 100 it
                // runs from x = 78 to x = 97.
                canvas.drawLine(
                    (t2 + (w - t2) / 8).toFloat(),
                    ((height + topOffset) / 2).toFloat(),
                    (w - (w - t2) / 8).toFloat(),
                    ((height + topOffset) / 2).toFloat(),
                    style.outlinePaint
                )
            } else {
                lines[0] = newValue.value.text
                // Only the first unit part is drawn in this branch.
                style.drawFittedTextWithUnit(
                    canvas,
                    t2,
                    topOffset,
                    w,
                    height,
                    this.textLayout,
                    ColorKind.SIMPLE,
                    h,
                    textUnit.parts[0]
                )
            }
        } else {
            // With no unit, or with units turned off, the value takes the full width right of any
            // bitmap.
            style.drawFittedTextDefault(
                canvas,
                x,
                topOffset,
                w,
                height,
                textLayout,
                0,
                2,
                newValue.color,
                lines
            )
        }
    }

    /**
     * Builds the glasses layout for the value, the unit and the optional bitmap column.
     */
    final override fun setCallback(canvas: Canvas2) {
        val newValue = getValue()
        // With labels hidden and no value, no regions are added at all.
        if (newValue == null && hideLabelsSetting.checked) return
        // Passed by reference to the title action
        val y = Ref.IntRef()
        val h = Ref.IntRef()
        h.element = canvas.height
        // Keeps the canvas height from before the title action can change h; the unit fit box
        // below is sized from it.
        val fullHeight = h.element
        var x = 0
        var w = canvas.width
        if (showTitleSetting.checked) {
            canvas.region(0, 0, w, 11, ValueTitleLayoutAction(this, canvas, y, h))
        }
        // A null value gets a single no-value region below the title.
        if (newValue == null) {
            canvas.region(0, y.element, w, h.element, GlassLabels.noValueAction)
            return
        }
        // The bitmap takes a quarter of the width and the value area shifts right by it; w = 100
        // gives a 25-wide bitmap column, x = 25 and w = 75.
        if (newValue.bitmapLeft != 0) {
            val tw = w / 4
            canvas.region(0, y.element, tw,
                h.element, BorderWidthAction(tw, newValue))
            x += tw
            w -= tw
        }
        val (textColor, markerColor) = GlassColors.forKind(newValue.color)
        // Draw the unit beside the value when it is present and enabled
        val textUnit = newValue.value.unit
        if (textUnit != null && showUnitSetting.checked) {
            // The unit is fitted into a box a quarter of the remaining width wide and half the
            // full height tall.
            val half = w / 4
            val lineHeight = fullHeight / 2
            // The longest unit part decides the unit column's width; the !! throws if the unit has
            // no parts.
            val unitText = textUnit.parts.maxByOrNull { it.length }!!
            val textInfo  =
                canvas.fitText(
                    half, lineHeight,
                    1,
                    1,
                    unitText,
                    GlassManager.firstFontIds
                )
            // The value region gets the rest of the width minus a 1-pixel gap; the value returned
            // by canvas.region is passed to the unit action as fontSize.
            val textWidth = w - textInfo.width - 1
            val textHeight = h.element
            val fontSize =
                canvas.region(
                    x,
                    y.element,
                    textWidth,
                    textHeight,
                    ValueUnitLayoutAction(
                        this,
                        newValue,
                        textColor,
                        markerColor
                    )
                )
            val unitX = textInfo.width
            // The unit region sits immediately right of the value region and is exactly as wide as
            // the fitted unit text.
            canvas.region(
                x + textWidth,
                y.element,
                unitX,
                textHeight,
                UnitLayoutAction(
                    markerColor,
                    textUnit,
                    canvas,
                    textInfo,
                    unitX,
                    fontSize
                )
            )
        } else {
            // With no unit shown, the value action gets the whole remaining area.
            canvas.region(
                x,
                y.element,
                w,
                h.element,
                ValueDrawAction(
                    this,
                    newValue,
                    textColor,
                    markerColor
                )
            )
        }
    }

    /**
     * Always reports false.
     */
    override fun isConnected(): Boolean {
        return false
    }

    /**
     * Returns only the first three entries of settings.
     */
    override fun getGSettings(): List<Widget> {
        return settings.take(3)
    }

    companion object {
        /**
         * Fits the text into the whole layout, draws it at the position and font that
         * Layout.fitText returns, and returns that fit's baseline. setColor receives markerColor,
         * while drawText takes textColor.
         */
        fun drawValueAt(
            widget: ValueWidget,
            canvas: Layout,
            value: FormattedValue,
            textColor: Byte,
            markerColor: Byte
        ): Int {
            canvas.setColor(markerColor)
            var x = canvas.width
            var y = canvas.height
            val rect1 =
                Layout.fitText(
                    canvas,
                    x,
                    y,
                    3,
                    2,
                    value.text
                )
            x = rect1.x
            y = rect1.y
            canvas.drawText(x, y, textColor, rect1.font, value.text)
            return rect1.baseline
        }
    }
}
