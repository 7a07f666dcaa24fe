/*
 * Converts the value to the primary unit and rounds it to a multiple of the given step, which the
 * caller-supplied pattern then prints.
 */
package org.sollerel.BelraRo.util;

import java.text.DecimalFormat;

// Rounds the primary-unit value to a fixed step
public final class StepFormatter extends ValueFormatter {
    public final DecimalFormat format;
    public final double step;

    public StepFormatter(UnitPreference preference, double step, String format) {
        super(preference);
        this.format = new DecimalFormat(format);
        this.step = step;
    }

    @Override
    public final FormattedValue format(double value, int rounding, boolean withUnit) {
        Unit unit = ((UnitPreference) preference).primary;
        double r = unit.factor * value;
        // With step 0.5 and r = 2.3, rounding gives 4.6 then 5 and 2.5; floor gives 4 and 2.0.
        double rs_r = step * (rounding == 1 ? Math.round(r / step) : (rounding == 0 ? Math.floor(r / step) : Math.ceil(r / step)));

        FormattedValue res = new FormattedValue(format.format(rs_r), unit);
        if (withUnit)
           res.text += " " + unit.label;

        return res;
    }
}
