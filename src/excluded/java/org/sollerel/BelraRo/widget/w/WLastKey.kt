/*
 * A text widget showing the code of the most recent key press, formatted by KeyCodeFormatter; the
 * getter refills one reused WidgetText on every read.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import android.os.SystemClock
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.TextWidget
import unnamed.AppState
import unnamed.KeyCodeFormatter
import unnamed.WidgetInfo
import unnamed.WidgetText

class WLastKey(context: Context) : TextWidget(context, R.string.wTestingLastKeyTitle, 5, 4) {

    companion object : WidgetInfo(R.string.wTestingLastKeyTitle, R.string.wTestingLastKeyDescription, 12)

    private val textData = WidgetText()

    override val text: WidgetText
        get() = textData.apply {
            val t = AppState.lastKey
            // Show the key only for one second after it was pressed
            val textVal = if (SystemClock.elapsedRealtime() - t.time < 1000L) {
                t.keyCode
            }  else {
                null
            }
            // Once the one-second window has passed, null is passed in, and the formatter decides
            // how the empty state looks.
            lines = listOf(KeyCodeFormatter.format(textVal))
        }
}
