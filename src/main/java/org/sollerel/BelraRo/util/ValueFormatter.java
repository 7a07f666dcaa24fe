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
        // Both fields hold the same object.
        this.source = preference;
    }

    /**
     * This and formatFull each call the other, so a subclass must override at least one of them or
     * the call never ends.
     */
    public FormattedValue format(double value, int rounding, boolean withUnit) {
        return formatFull(value, rounding, withUnit, false);
    }

    /**
     * forceSecondary is dropped here; only an override can use it.
     */
    public FormattedValue formatFull(double value, int rounding, boolean withUnit, boolean forceSecondary) {
        return format(value, rounding, withUnit);
    }

    /**
     * Same as format unless a subclass gives a shorter form.
     */
    public FormattedValue formatShort(double value, int rounding, boolean withUnit) {
        return format(value, rounding, withUnit);
    }

    /**
     * Rounded: the number with its unit apart (the value widgets draw the unit beside the number;
     * as a text, e.g. in TextView.setText, it reads "number unit").
     */
    public FormattedValue format(double value) {
        // Rounding 1 means round.
        return format(value, 1, false);
    }

    /** Rounded, with or without the unit label. */
    public String formatValue(double value, boolean withUnit) {
        return format(value, 1, withUnit).text;
    }

    /** Rounded, with or without the unit label. */
    public String format(double value, boolean withUnit) {
        return formatValue(value, withUnit);
    }

    /** The same for a float setting (Kotlin callers pass Float values). */
    public String format(float value, boolean withUnit) {
        // float widens to double exactly before formatting.
        return formatValue(value, withUnit);
    }

    /** The rounded number with its unit apart (text without the unit label). */
    public FormattedValue formatValue(double value) {
        return format(value, 1, false);
    }

    /** A distance, rounded; the unit apart (as a text: "12.3 km"). */
    public FormattedValue formatDistance(double value) {
        return format(value, 1, false);
    }

    /** A distance, rounded, with or without its unit label. */
    public String formatDistance(double value, boolean withUnit) {
        return formatValue(value, withUnit);
    }

    /** Rounded down to the formatter's step; the unit apart. */
    public FormattedValue floor(double value) {
        // Rounding 0 means floor.
        return format(value, 0, false);
    }

    /** Rounded to the formatter's step; the unit apart. */
    public FormattedValue round(double value) {
        return format(value, 1, false);
    }
}
