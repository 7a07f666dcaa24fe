/*
 * Shows the current air humidity as a value widget: getValue reads the shared air data and formats
 * the reading, returning null when no humidity is known.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.ValueWidget
import unnamed.AppState
import unnamed.Formatters
import unnamed.WidgetInfo
import unnamed.WidgetValue

class WAirHumidity(context: Context) : ValueWidget(context, R.string.wAirHumidityTitle) {

    companion object : WidgetInfo(R.string.wAirHumidityTitle, R.string.wAirHumidityDesc, 12)

    override fun getValue(): WidgetValue? {
        return AppState.airData.humidity?.let {
            WidgetValue(Formatters.humidity.format(it))
        }
    }
}
