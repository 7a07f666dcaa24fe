/*
 * A button that dispatches a chosen test event. Only EventType entries with a test payload are
 * offered. A list setting stores the chosen name, onDraw shows that name inside a thin border, and
 * onAction looks the name up and dispatches its event.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.graphics.Canvas
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.BaseWidget
import unnamed.EventDispatcher
import unnamed.EventType
import unnamed.Interactivity
import unnamed.ListSetting
import unnamed.PadRatio
import unnamed.TextLayoutCache
import unnamed.WidgetInfo
import unnamed.WidgetSize

class WEmitTestEvent(context: Context) : BaseWidget(context, 4, 4, WidgetSize(50, 12))  {

    companion object : WidgetInfo(R.string.wTestingEmitEventTitle, R.string.wTestingEmitEventDescription, 12)

    override val interactivity: Interactivity
        get() = Interactivity.INTER_CLICK_SHORT

    private val style = TextLayoutCache()
    /**
     * events.first() below throws if no entry has a test payload, so at least one such entry must
     * exist.
     */
    private val events = EventType.entries.filter { it.testPayload() != null }
    private val eventSetting = ListSetting(
        "event",
        R.string.wTestingEmitEventPick,
        events.map { resources.getString(it.titleRes()) },
        events.map{ it.name },
        events.first().name,
        false
    )
    private val labels = arrayOf<String>("")
    override val settings = super.settings + listOf(eventSetting)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val uv = eventSetting.value
        labels[0] = uv
        theme.drawButtonLabel(canvas, 0, 0, width, height, style, 0, PadRatio.NORMAL, labels)
        val l = theme.borderPaint
        // The border is 0.6 times the grid line width, or 0.6 px when there is no grid.
        l.strokeWidth = 0.6f * ((if (grid != null) _grid.lineWidth else null) ?: 1.0f)
        l.color = theme.borderColor
        val w2 = 0.5f * l.strokeWidth
        canvas.drawRect(w2, w2, width - w2, height - w2, l)
    }

    override fun onAction() {
        // A stored name that matches no current entry dispatches nothing.
        val ev = events.firstOrNull{ it.name == eventSetting.value }
        ev?.let{ EventDispatcher.dispatch(it.toEvent(), false) }
    }
}
