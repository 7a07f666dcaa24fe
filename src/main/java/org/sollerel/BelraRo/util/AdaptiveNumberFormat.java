/*
 * Formats a quantity in one of two units and picks the number of decimals from its size. The
 * secondary unit is chosen once the value amounts to at least one of it, otherwise the primary;
 * the value is then converted, rounded at the chosen precision and printed, with the unit label
 * appended on request.
 */
package org.sollerel.BelraRo.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class AdaptiveNumberFormat extends ValueFormatter {

    public final DecimalFormat[] format = new DecimalFormat[]{ new DecimalFormat("0.00"), new DecimalFormat("0.0"), new DecimalFormat("0") };
    public final int limit;

    public AdaptiveNumberFormat(UnitPreference preference, int limit) {
        super(preference);
        this.limit = limit;
    }

    @Override
    public final FormattedValue format(double value, int rounding, boolean withUnit) {
        // First, check what kind of units to use

        double absValue = Math.abs(value);
        // With a secondary factor of 0.001, a value of 500 gives 0.5, below 1, so the primary unit
        // is kept; 2500 gives 2.5 and selects the secondary.
        Unit unit = (((UnitPreference) preference).secondary != null &&  absValue * ((UnitPreference) preference).secondary.factor >= 1) ? ((UnitPreference) preference).secondary : ((UnitPreference) preference).primary;

        double r = unit.factor * value;
        double absR = Math.abs(r);

        // Now, we have value in the desired units (in some value format) and absR is the absolute value
        NumberFormat fmt;
        double scale;

        // Falling back to the primary while a secondary exists prints whole numbers; the 10 and
        // 100 thresholds below test the unconverted value, not absR.
        if (((UnitPreference) preference).secondary != null && unit == ((UnitPreference) preference).primary) {
            scale = 1.;
            fmt = format[2];
        } else if (absValue < 10) {
            scale = 100;
            fmt = format[0];
        } else if (absValue < 100) {
            scale = 10;
            fmt = format[1];
        } else if (limit > 0 && ((UnitPreference) preference).secondary != null && absR < limit) {
            scale = 10;
            fmt = format[1];
        } else {
            scale = 1;
            fmt = format[2];
        }

        // Code 1 rounds to nearest, 0 floors, any other value ceils, all at the chosen scale:
        // 3.456 floored at scale 100 is 345, then 3.45.
        double r_r = rounding == 1 ? Math.round(r * scale)
                : (rounding == 0 ? Math.floor(r * scale) : Math.ceil(r * scale));
        r_r /= scale;

        FormattedValue res = new FormattedValue(fmt.format(r_r), unit);
        if (withUnit)
            res.text += " " + unit.label;

        return res;
    }
}
