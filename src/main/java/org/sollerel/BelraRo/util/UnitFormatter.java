/*
 * Turns a number into text for a UnitPreference, the source passed to the superclass. The value is
 * multiplied by the unit's factor, rounded down, to nearest or up, and given an optional unit
 * label. With mode 0, formatFull does the work, picking between the primary and secondary unit and
 * grouping large numbers, and formatShort hands over to it. With other modes, formatFull hands
 * over to formatShort, which picks the number of decimals by size. formatShort changes the
 * rounding mode of the shared DecimalFormat fields on each call.
 */
package org.sollerel.BelraRo.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public final class UnitFormatter extends ValueFormatter {

    public final DecimalFormat oneDecimalFormat;
    public final DecimalFormat integerFormat;
    public final DecimalFormat preciseFormat;

    public final int mode;

    // the formatters some widgets find under this class: XC optimisation and distance to the next
    // turnpoint (m below 1 km, then km), glide ratios ("1:8.5", or the number alone)
    public static final AdaptiveNumberFormat optiFormat = new AdaptiveNumberFormat(UnitPreference.distanceLong, 1000);
    public static final AdaptiveNumberFormat distanceFormat = new AdaptiveNumberFormat(UnitPreference.distanceLong, 1000);
    public static final GlideRatioFormatter glideFormat = new GlideRatioFormatter();
    public static final GlideRatioFormatter headlessGlideFormat = new PlainGlideRatioFormatter();

    /** A vertical speed, rounded; the unit apart. */
    public FormattedValue formatVerticalSpeed(double value) {
        return format(value, 1, false);
    }

    /** A value that is only text (no number, no unit). */
    public static FormattedValue fromText(String text) {
        return new FormattedValue(text, null);
    }

    /**
     * With m of 1 the patterns use #, so trailing zeros are dropped and 2.0 prints as 2; any other
     * m uses 0 patterns, which print 2.0 with its decimal.
     */
    public UnitFormatter(UnitPreference u, int m) {
        super(u);
        this.mode = m;
        if (m == 1) {
             this.oneDecimalFormat = new DecimalFormat("#.#");
             this.integerFormat = new DecimalFormat("#");
             this.preciseFormat = new DecimalFormat("#.##");
             return;
        }
        this.integerFormat = new DecimalFormat("0");
        this.oneDecimalFormat = new DecimalFormat("0.0");
        this.preciseFormat = new DecimalFormat("0.00");
        return;
    }

    // rounding mode: 0 = floor, 1 = round, otherwise ceil
    @Override
    public final FormattedValue formatFull(double value, int mode, boolean withUnit, boolean forceSecondary) {
        FormattedValue result;
        double roundedScaled;
        double roundedValue;

        switch (this.mode) {
            case 0:
                Unit unit = ((UnitPreference) this.source).primary;
                double scaledValue = unit.factor * value;
                String label = unit.label;

                // Miles keep one decimal: with rounding mode 0, 2500 m is 1.553 mi, floor(15.53)
                // is 15, and the result is 1.5.
                if (unit == UnitPreference.unitMiles) {
                    switch (mode) {
                        case 0:
                            roundedScaled = Math.floor(10.0 * scaledValue);
                            break;
                        case 1:
                            roundedScaled = (double) Math.round(10.0 * scaledValue);
                            break;
                        default:
                            roundedScaled = Math.ceil(10.0 * scaledValue);
                            break;
                    }

                    double adjustedValue = roundedScaled / 10.0;
                    result = new FormattedValue(this.oneDecimalFormat.format(adjustedValue), unit);
                    if (withUnit) {
                        result.text = result.text + " " + label;
                    }
                } else {
                    switch (mode) {
                        case 0:
                            roundedValue = Math.floor(scaledValue);
                            break;
                        case 1:
                            roundedValue = (double) Math.round(scaledValue);
                            break;
                        default:
                            roundedValue = Math.ceil(scaledValue);
                            break;
                    }

                    result = new FormattedValue("", unit);
                    result.unit = unit;

                    // Example of this branch for distanceLong (metres with kilometres), rounding
                    // to nearest: 850 gives 850 m; 2000 gives 2 km, since it is a whole multiple
                    // of 1000; 2340 gives 2.34 km; and without the unit, 12345 gives 12 345.
                    int wholeValue = (int) roundedValue;
                    NumberFormat formatter = this.integerFormat;

                    if (withUnit) {
                        Unit secondary;
                        // The secondary unit is used from 1000 primary units up, or always with
                        // forceSecondary, and only when the preference has one.
                        if ((!(roundedValue < 1000.0) || forceSecondary) &&
                                (secondary = ((UnitPreference) this.source).secondary) != null) {

                            double secondaryFactor = secondary.factor;
                            // The check below uses the inverse of secondaryFactor, the number of
                            // primary units in one secondary unit: 1000 for metres to kilometres.
                            double secondaryValue = roundedValue * secondaryFactor;

                            // whole multiples of the secondary unit need no decimals
                            if (wholeValue % (int) (1.0 / secondaryFactor) == 0) {
                                result.text = formatter.format(secondaryValue)
                                        + " " + ((UnitPreference) this.source).secondary.label;
                            } else {
                                switch (mode) {
                                    case 0:
                                        roundedScaled = Math.floor(100.0 * secondaryValue);
                                        break;
                                    case 1:
                                        roundedScaled = (double) Math.round(100.0 * secondaryValue);
                                        break;
                                    default:
                                        roundedScaled = Math.ceil(100.0 * secondaryValue);
                                        break;
                                }
                                // Otherwise the value keeps two decimals, rounded in the same mode
                                // as the primary value.
                                result.text = this.preciseFormat.format(roundedScaled / 100.0)
                                        + " " + ((UnitPreference) this.source).secondary.label;
                            }
                        } else {
                            result.text = formatter.format(wholeValue) + " " + label;
                        }
                    } else if (roundedValue < 1000.0) {
                        result.text = formatter.format(wholeValue);
                    } else {
                        // Without the unit, values from 1000 up are split into thousands with a
                        // space: 1050 gives 1 050.
                        result.text = String.format("%d %03d", Integer.valueOf(wholeValue / 1000), Integer.valueOf(wholeValue % 1000));
                    }
                }
                return result;

            default:
                // Any mode other than 0 uses the size-based formatting of formatShort.
                return formatShort(value, mode, withUnit);
        }
    }

    @Override
    public final FormattedValue formatShort(double value, int mode, boolean withUnit) {
        DecimalFormat formatter;
        switch (this.mode) {
            case 0:
                return formatFull(value, mode, withUnit, false);
            default:
                Unit currentUnit = ((UnitPreference) this.source).primary;
                double scaledValue = value * currentUnit.factor;

                // Larger values get fewer digits: below 0.5 two decimals, above 50 none, otherwise
                // one. With the 0 patterns, 0.34 prints as 0.34, 12.34 as 12.3 and 120.4 as 120.
                if (Math.abs(scaledValue) < 0.5) {
                    formatter = this.preciseFormat;
                } else if (Math.abs(scaledValue) > 50.0) {
                    formatter = this.integerFormat;
                } else {
                    formatter = this.oneDecimalFormat;
                }

                // The rounding mode is set on the shared formatter on every call, so it never
                // carries over from an earlier call that used another mode.
                if (mode == 1) {
                    formatter.setRoundingMode(RoundingMode.HALF_UP);
                } else if (mode == 0) {
                    formatter.setRoundingMode(RoundingMode.FLOOR);
                } else {
                    formatter.setRoundingMode(RoundingMode.CEILING);
                }

                FormattedValue result = new FormattedValue(formatter.format(scaledValue), currentUnit);
                if (withUnit) {
                    result.text = result.text + " " + currentUnit.label;
                }
                return result;
        }
    }
}
