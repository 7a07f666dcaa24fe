/*
 * Converts the value to the primary unit, then rounds it to tenths when that unit is
 * UnitPreference.unitMps and to whole numbers otherwise, appending the label on request.
 */
package org.sollerel.BelraRo.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class TenthsFormatter extends ValueFormatter {

    public TenthsFormatter(UnitPreference preference) {
        super(preference);
    }

    public final DecimalFormat wholeFormat = new DecimalFormat("0");
    public final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    @Override
    public final FormattedValue format(double value, int rounding, boolean withUnit) {
        NumberFormat fmt;
        double step;
        Unit unit = ((UnitPreference) preference).primary;
        double r = unit.factor * value;
        if (unit == UnitPreference.unitMps) {
            fmt = oneDecimalFormat;
            step = 0.1;
        } else {
            fmt = wholeFormat;
            step = 1;
        }
        // Code 1 rounds, 0 floors, others ceil, on r divided by step: r = 3.27 in tenths ceils
        // from 32.7 to 33 and prints "3.3".
        double r_r = step * (rounding == 1 ? Math.round(r / step) : (rounding == 0 ? Math.floor(r / step) : Math.ceil(r / step)));
        FormattedValue res = new FormattedValue(fmt.format(r_r), unit);
        if (withUnit)
            res.text += " " + unit.label;
        return res;
    }
}
