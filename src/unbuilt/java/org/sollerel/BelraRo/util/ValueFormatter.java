package org.sollerel.BelraRo.util;

/**
 * Base of the value formatters (UnitFormatter, StepFormatter, TenthsFormatter...): formats a value
 * in SI units into the unit of its UnitPreference. A subclass overrides format(value, rounding,
 * withUnit) or formatFull(...); rounding: 0 = floor, 1 = round, 2 = ceil.
 */
public abstract class ValueFormatter {
    /** The unit setting the value is shown in (may be null for unitless formatters). */
    public final UnitPreference preference;
    /** The same unit setting, under the name some formatters use. */
    public final UnitPreference source;

    protected ValueFormatter(UnitPreference preference) {
        this.preference = preference;
        this.source = preference;
    }

    public FormattedValue format(double value, int rounding, boolean withUnit) {
        return formatFull(value, rounding, withUnit, false);
    }

    public FormattedValue formatFull(double value, int rounding, boolean withUnit, boolean forceSecondary) {
        return format(value, rounding, withUnit);
    }

    public FormattedValue formatShort(double value, int rounding, boolean withUnit) {
        return format(value, rounding, withUnit);
    }

    /** Rounded, with the unit label. */
    public String format(double value) {
        return format(value, 1, true).text;
    }

    /** Rounded, with or without the unit label. */
    public String formatValue(double value, boolean withUnit) {
        return format(value, 1, withUnit).text;
    }

    /** Rounded, with or without the unit label. */
    public String format(double value, boolean withUnit) {
        return formatValue(value, withUnit);
    }

    /** The rounded number alone. */
    public String formatValue(double value) {
        return formatValue(value, false);
    }

    /** Rounded down to the formatter's step, without unit. */
    public String floor(double value) {
        return format(value, 0, false).text;
    }

    /** Rounded to the formatter's step, without unit. */
    public String round(double value) {
        return format(value, 1, false).text;
    }
}
