/*
 * Shows the current air temperature in the unit chosen by a per-widget setting, which is appended
 * to the inherited settings. On each call, getValue picks the formatter from that setting and then
 * reads the shared air data, returning null when no temperature is known.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.ValueWidget
import unnamed.AppState
import unnamed.Formatters
import unnamed.TemperatureUnit
import unnamed.UnitsSetting
import unnamed.WidgetInfo
import unnamed.WidgetValue

class WAirTemperature(context: Context) : ValueWidget(context, R.string.wAirTemperatureTitle) {

    companion object : WidgetInfo(R.string.wAirTemperatureTitle, R.string.wAirTemperatureDesc, 12)

    private val unitSetting = UnitsSetting("_units", R.string.prefUnits, 0,
        intArrayOf(R.string.unitDegreeOfCelsius, R.string.unitDegreeOfFahrenheit),
        TemperatureUnit.CELSIUS,
        64
    )

    /**
     * Because this when is used as an expression with no else branch, it must stay exhaustive over
     * TemperatureUnit, so a new unit needs a branch here.
     */
    private fun getFormatter() = when (unitSetting.value) {
        TemperatureUnit.CELSIUS -> Formatters.celsius
        TemperatureUnit.FAHRENHEIT -> Formatters.fahrenheit
    }

    override val settings = super.settings + listOf(unitSetting)

    override fun getValue(): WidgetValue? {
        val s = AppState.airData
        val f = getFormatter()
        return s.temperature?.let {
            WidgetValue(f.format(it))
        }
    }
}
