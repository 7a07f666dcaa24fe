/*
 * Base for widgets that show a list of text lines supplied by the subclass's getText(), with an
 * optional title above them. onDraw renders onto an Android Canvas, while setCallback lays the
 * same content out as regions on the glasses Canvas2. onDraw copies each fetched value into
 * cachedText, and invalidateAll compares fresh text against that copy, so the view is redrawn only
 * when the content changes. createDefaultSettings has to run before drawing or reading title,
 * because the lateinit settings it creates are read there.
 */
package org.sollerel.BelraRo.widget

import android.content.Context
import android.graphics.Canvas
import androidx.annotation.StringRes
import app.widget.draw.TextFitState
import kotlin.jvm.internal.Ref
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.activelook.GlassDevice
import org.sollerel.BelraRo.activelook.glasslib.Canvas2
import org.sollerel.BelraRo.util.Logger
import app.widget.settings.CheckBoxSetting
import app.widget.settings.TitleWidget

abstract class TextWidget : BaseWidget, GlassDevice {
    /**
     * Resolved once from the string resource in the constructor and used whenever the user-set
     * title is empty.
     */
    val defaultTitle: String

    /**
     * Snapshot of the last drawn content, updated field by field in onDraw; invalidateAll compares
     * new text against it with !=, which uses WidgetDisplayOptions.equals.
     */
    val cachedText = WidgetDisplayOptions()
    val textLayout = TextFitState()

    lateinit var showTitleSetting: CheckBoxSetting
    lateinit var _wsTitle: TitleWidget

    /**
     * The user's effective title from the title setting, or defaultTitle when that is an empty
     * string.
     */
    val title: String
        get() {
            return _wsTitle.getEffectiveTitle()
                .ifEmpty {
                    defaultTitle
                }
        }

    /**
     * Defaults the widget to 5 by 3 columns.
     */
    constructor(ctx: Context, @StringRes resTitle: Int) : this(
        ctx,
        resTitle,
        5,
        3
    )

    constructor(
        context: Context,
        @StringRes resTitle: Int,
        widthColumns: Int,
        heightColumns: Int
    ) : super(context, widthColumns, heightColumns) {
        this.defaultTitle = resources.getString(resTitle)
    }

    abstract fun getText(): WidgetDisplayOptions

    /**
     * getGSettings returns the first three entries of this list, so items added here come after
     * whatever createSettings(true) puts first; the list ends with a null entry.
     */
    override fun createDefaultSettings(): ArrayList<Widget?> {
        val s = createSettings(true)
        showTitleSetting = CheckBoxSetting(R.string.widgetSettingsShowTitle, 0, "_title", true)
        s.add(showTitleSetting)
        _wsTitle = TitleWidget()
        s.add(_wsTitle)
        s.add(null)
        return s
    }

    /**
     * Any exception from getText() is logged and swallowed, so a failing subclass leaves the
     * current drawing in place instead of invalidating.
     */
    final override fun invalidateAll() {
        try {
            val newText = getText()
            if (cachedText != newText) {
                invalidate()
            }
        } catch (t: Exception) {
            Logger.logErrorException(t)
        }
    }

    final override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        var y = 0
        // The label's height pushes the text area down by style.labelHeight.
        if (showTitleSetting.checked) {
            style.drawCenteredLabel(canvas, width, title)
            y += style.labelHeight
        }
        val newText = getText()
        // Copying the fields keeps cachedText equal to what was actually drawn, so the next
        // invalidateAll sees no change until getText() returns something different.
        cachedText.colorMode = newText.colorMode
        cachedText.priority = newText.priority
        cachedText.items = newText.items

        style.drawFittedTextDefault(
            canvas,
            0,
            y,
            width,
            height,
            textLayout,
            newText.priority,
            newText.priority,
            newText.colorMode,
            newText.items.toTypedArray()
        )
    }

    /**
     * Builds the glasses layout. y and h are read after the title region is registered, so the
     * text regions use whatever values TitleLayoutAction has set on them by then.
     */
    final override fun setCallback(canvas: Canvas2) {
        val newText = getText()
        // Passed by reference to the title action
        val y = Ref.IntRef()
        val h = Ref.IntRef()
        h.element = canvas.height
        val w = canvas.width
        if (showTitleSetting.checked) {
            canvas.region(0, 0, w, 11, TitleLayoutAction(this, canvas, y, h))
        }
        // With no lines, a single region showing the empty-text action covers the whole area below
        // the title.
        if (newText.items.isEmpty()) {
            canvas.region(0, y.element, w, h.element, GlassLabels.emptyTextAction)
        } else {
            val (textColor, markerColor) = GlassColors.forKind(newText.colorMode)
            canvas.region(0, y.element, w, 48, GlassLabels.textHeaderAction)
            canvas.region(0, y.element + 59, w, 16, GlassLabels.textSubHeaderAction)
            // The list is non-empty here, so the division is safe; it is integer division, so h =
            // 64 with 3 lines gives lh = 21 and leaves 1 pixel unused at the bottom.
            val lh = h.element / newText.items.size
            newText.items.forEachIndexed { i, s ->
                canvas.region(
                    0,
                    y.element + i * lh,
                    w,
                    lh,
                    LineLayoutAction(
                        markerColor,
                        s,
                        textColor
                    )
                )
            }
        }
    }

    /**
     * Always reports false.
     */
    final override fun isConnected(): Boolean {
        return false
    }

    /**
     * Returns only the first three entries of settings.
     */
    override fun getGSettings(): List<Widget> {
        return settings.take(3)
    }
}
