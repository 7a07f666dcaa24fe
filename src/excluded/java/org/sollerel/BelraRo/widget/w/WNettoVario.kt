/*
 * Shows netto vertical speed averaged over an interval in milliseconds that the user picks. That
 * interval is used three ways: it is passed to Calc, it builds the unit suffix, and it decides
 * whether the parent uses fast averaging. The colour is green at zero or above, red at -1 or
 * below, and normal between those or when no value exists.
 */
package org.sollerel.BelraRo.widget.w

import android.content.Context
import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.widget.ValueWidget
import unnamed.AverageIntervalSetting
import unnamed.Calc
import unnamed.Format
import unnamed.Setting
import unnamed.ValueColor
import unnamed.ValueResult
import unnamed.WidgetInfo

@Suppress("UNUSED")
class WNettoVario(context: Context) : ValueWidget(context, R.string.wNettoVarioTitle) {
    private val averageInterval =
        AverageIntervalSetting("netto_avg", R.string.widgetSettingsAvgInterval, 0, AverageIntervalSetting.defaultIntervals, 0)

    init {
        averageInterval.listener = { updateIntervalText() }
    }

    private val settingsList: List<Setting?> = super.settings + listOf(averageInterval)

    /**
     * Whole seconds show no decimals and everything else shows one, so 2000 gives "/ 2s", 1500
     * gives "/ 1.5s" and 500 gives "/ 0.5s".
     */
    private fun updateIntervalText() = if (averageInterval.value >= 1000 && averageInterval.value % 1000 == 0) {
        setSuffix("/ %.0fs".format(averageInterval.value / 1000.0))
    } else {
        setSuffix("/ %.1fs".format(averageInterval.value / 1000.0))
    }

    /**
     * Intervals of one second or less count as fast.
     */
    override fun isFastAverage(): Boolean = averageInterval.value <= 1000

    override val settings: List<Setting?>
        get() = settingsList

    override fun updateLabel() {
        updateIntervalText()
    }

    override val value: ValueResult
        get() {
            // A null result becomes NaN. It then gets the normal colour and is left for Format to
            // render.
            val n = Calc.getVerticalSpeedNetto(averageInterval.value.toLong()) ?: Double.NaN
            val col =  when {
                n.isNaN() -> ValueColor.NORMAL
                n >= 0 -> ValueColor.GREEN
                // Values between -1 and 0, such as -0.5, stay in the normal colour.
                n <= -1 -> ValueColor.RED
                else -> ValueColor.NORMAL
            }
            val txt = Format.verticalSpeed.formatValue(n)
            return ValueResult(txt, col, 0, 0, "")
        }

    companion object : WidgetInfo(R.string.wNettoVarioTitle, R.string.wNettoVarioDescription)
}
