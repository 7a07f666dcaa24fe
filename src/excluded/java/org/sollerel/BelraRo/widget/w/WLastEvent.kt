/*
 * A text widget showing the last recorded event as one line; the text getter refills a single
 * reused WidgetText from the shared app state on every read.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.TextWidget
import unnamed.AppState
import unnamed.WidgetInfo
import unnamed.WidgetText

class WLastEvent(context: Context) : TextWidget(context, R.string.wLastEventTitle, 5, 3) {

    companion object : WidgetInfo(R.string.wLastEventTitle, R.string.wLastEventDescription, 12)

    private val textData = WidgetText()

    override val text: WidgetText
        get() = textData.apply { lines = listOf(AppState.lastEvent) }
}
