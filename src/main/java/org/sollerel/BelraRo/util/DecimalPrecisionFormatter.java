/*
 * Formats a value with as few decimals as represent it. With two units it shows a whole number in
 * the secondary when the value is integral in it, otherwise a whole number in the primary. With
 * only the primary it picks zero to three decimals by testing how close the value lies to each
 * grid.
 */
package org.sollerel.BelraRo.util;

import java.text.DecimalFormat;

// Automatically adjust decimal precision for both primary and secondary units
public final class DecimalPrecisionFormatter extends ValueFormatter {
    public final DecimalFormat wholeFormat = new DecimalFormat("0");
    public final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    public final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    public final DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");

    public DecimalPrecisionFormatter(UnitPreference preference) {
        super(preference);
    }

    @Override
    public final FormattedValue format(double value, int rounding, boolean withUnit) {
        if (((UnitPreference) preference).secondary != null) {
            // We have two preferences, thus we choose the one that gives an "integral" value
            Unit unit;
            double r;

            // The secondary is chosen when within 0.01 of an integer: with factor 0.001, 3000
            // gives 3.0 and prints "3", while 3500 gives 3.5 and falls back to the primary.
            if (Math.abs(((UnitPreference) preference).secondary.factor * value - Math.round(((UnitPreference) preference).secondary.factor * value)) < 1e-2) {
                unit = ((UnitPreference) preference).secondary;
                r = Math.round(unit.factor * value);
            } else {
                unit = ((UnitPreference) preference).primary;
                r = unit.factor * value;
            }

            double r_r = rounding == 1 ? Math.round(r) : (rounding == 0 ? Math.floor(r) : Math.ceil(r));

            FormattedValue res = new FormattedValue(wholeFormat.format(r_r), unit);
            // Unlike the other formatters, the label is appended here with no space before it.
            if (withUnit)
                res.text += unit.label;

            return res;
        } else {
            // Only primary
            double r = ((UnitPreference) preference).primary.factor * value;
            DecimalFormat format;
            double scaleFactor;

            // For r = 2.25 the whole and tenths tests fail and 225 is exact, so two decimals give
            // "2.25"; one third passes none and gets three.
            if (Math.abs(r - Math.round(r)) < 1e-3) {
                // It is already integral value
                format = wholeFormat;
                scaleFactor = 1;
            } else if (Math.abs(10 * r - Math.round(10 * r)) < 1e-3) {
                format = oneDecimalFormat;
                scaleFactor = 10;
            } else if (Math.abs((100 * r) - Math.round(100 * r)) * 100 < 1e-3) {
                format = twoDecimalFormat;
                scaleFactor = 100;
            } else {
                format = threeDecimalFormat;
                scaleFactor = 1000;
            }

            // Below the thousandths scale the value already sits on the grid, so it is rounded to
            // nearest whatever the code; floor and ceil apply only at three decimals.
            double rs_r = rounding == 1 || scaleFactor < 1000 ? Math.round(scaleFactor * r) : (rounding == 0 ? Math.floor(scaleFactor * r) : Math.ceil(scaleFactor * r));
            rs_r /= scaleFactor;

            FormattedValue res = new FormattedValue(format.format(rs_r), ((UnitPreference) preference).primary);
            if (withUnit)
                res.text += " " + ((UnitPreference) preference).primary.label;

            return res;
        }
    }
}
