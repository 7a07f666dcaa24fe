/*
 * Formats either a glide ratio or a value in the primary unit, chosen by the constructor. Ratio
 * mode puts prefix() before a number whose decimals depend on its size and leaves out negative or
 * NaN input; the unit mode prints a signed whole number or tenths. Subclasses change only the
 * prefix.
 */
package org.sollerel.BelraRo.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class GlideRatioFormatter extends ValueFormatter {

    // 0: glide ratio without unit, 1: value in the primary unit
    public final int mode;
    public final DecimalFormat signedWholeFormat;
    public final DecimalFormat signedOneDecimalFormat;

    public GlideRatioFormatter() {
        super(null);
        mode = 0;
        signedWholeFormat = new DecimalFormat("0");
        signedOneDecimalFormat = new DecimalFormat("0.0");
    }

    public GlideRatioFormatter(UnitPreference preference) {
        super(preference);
        mode = 1;
        signedWholeFormat = new DecimalFormat("+0;-0");
        signedOneDecimalFormat = new DecimalFormat("+0.0;-0.0");
    }

    public String prefix() {
        return "1:";
    }

    @Override
    public final FormattedValue format(double value, int rounding, boolean withUnit) {
        NumberFormat fmt = signedOneDecimalFormat;
        double scale = 1.0;
        switch (mode) {
            case 0: {
                FormattedValue res = new FormattedValue();
                // At 100 or more only the prefix is printed; NaN fails every comparison below and
                // ends with empty text, as negatives do.
                if (value >= 100) {
                    res.text = prefix();
                } else {
                    boolean oneDecimal;
                    if (value >= 15) {
                        oneDecimal = false;
                    } else if (value >= 0) {
                        oneDecimal = true;
                    } else {
                        res.text = "";
                        return res;
                    }
                    if (oneDecimal)
                        scale = 10;
                    // For 7.46 with code 1 the scale is 10, so 74.6 rounds to 75 and prints
                    // "1:7.5"; 23.4 is 15 or more and prints "1:23".
                    double r = (rounding == 1 ? Math.round(value * scale) : (rounding == 0 ? Math.floor(value * scale) : Math.ceil(value * scale))) / scale;
                    if (oneDecimal)
                        res.text = prefix() + fmt.format(r);
                    else
                        res.text = prefix() + signedWholeFormat.format(r);
                }
                return res;
            }
            default: {
                Unit unit = ((UnitPreference) preference).primary;
                double r = value * unit.factor;
                // The step unit prints signed whole numbers; any other unit is rounded to tenths
                // by dividing by 0.1: -0.34 becomes -3.4, rounds to -3 and prints "-0.3".
                if (unit == UnitPreference.wholeStepUnit) {
                    fmt = signedWholeFormat;
                } else {
                    scale = 0.1;
                }
                String text = fmt.format((rounding == 1 ? Math.round(r / scale)
                        : (rounding == 0 ? Math.floor(r / scale) : Math.ceil(r / scale))) * scale);
                FormattedValue res = new FormattedValue(text, unit);
                if (withUnit)
                    res.text += " " + unit.label;
                return res;
            }
        }
    }
}
