/*
 * Formats a value as a whole number in one of two modes. Built with a unit preference, it converts
 * to the primary unit, prints the absolute value and puts in front one of seven symbols chosen by
 * the signed value; built without one, it only rounds the raw value.
 */
package org.sollerel.BelraRo.util;

import java.text.DecimalFormat;

public final class ArrowFormatter extends ValueFormatter {

    public final int mode;

    public ArrowFormatter() {
        super(null);
        mode = 1;
    }

    public ArrowFormatter(UnitPreference preference) {
        super(preference);
        mode = 0;
    }

    public final DecimalFormat wholeFormat = new DecimalFormat("0");

    @Override
    public final FormattedValue format(double value, int rounding, boolean withUnit) {
        switch (mode) {
            case 0:
                Unit unit = ((UnitPreference) preference).primary;
                double r = value * unit.factor;
                double r_r = rounding == 1 ? Math.round(r) : (rounding == 0 ? Math.floor(r) : Math.ceil(r));

                // The sign is dropped here, so the prefix symbol alone shows direction.
                FormattedValue res = new FormattedValue(wholeFormat.format(Math.abs(r_r)), unit);
                if (withUnit)
                    res.text += " " + unit.label;

                // Bands on the rounded value: above 120, above 60, above 0, exactly 0, above -60,
                // above -120, and the rest; -90 falls in the sixth band and prints as 90.
                String arrow = r_r > 120 ? /* U+2b0a */ "\u2B0A" : r_r > 60 ? /* U+2b95 */ "\u2B95" : r_r > 0 ? /* U+2b08 */ "\u2B08" : r_r == 0 ? /* U+2b06 */ "\u2B06" :
                        r_r > -60 ? /* U+2b09 */ "\u2B09" : r_r > -120 ? /* U+2b05 */ "\u2B05" : /* U+2b0b */ "\u2B0B";
                res.text = arrow + res.text;

                return res;

            default:
                // This mode maps rounding codes differently: 0 floors, 2 ceils, anything else
                // rounds to nearest.
                double v = rounding == 0 ? Math.floor(value) : (rounding == 2 ? Math.ceil(value) : Math.round(value));
                return new FormattedValue(wholeFormat.format(v), null);
        }
    }
}
