package org.sollerel.BelraRo.util;

/**
 * A number with its unit. As a CharSequence every operation goes through toString(), so length and
 * characters include any appended label.
 */
public final class FormattedValue implements CharSequence {
    public String text;
    public Unit unit;

    public FormattedValue() {
    }

    public FormattedValue(String text, Unit unit) {
        this.text = text;
        this.unit = unit;
    }

    /**
     * Equality and hash compare the text and unit fields, allowing nulls, not the rendered
     * toString().
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof FormattedValue)) return false;
        FormattedValue other = (FormattedValue)o;
        return (text == other.text || (text != null && text.equals(other.text))) &&
                (unit == other.unit || (unit != null && unit.equals(other.unit)));
    }

    @Override
    public final int hashCode() {
        return (text != null ? text.hashCode() : 0) * 31 + (unit != null ? unit.hashCode() : 0);
    }

    /**
     * The value as one text: the number and, when it is not written in it already, its unit label
     * ("12.5 km"); so that a formatted value can be shown where a text is expected (TextView.setText,
     * string formats).
     */
    @Override
    public final String toString() {
        String t = text != null ? text : "";
        if (unit == null || unit.label == null || unit.label.isEmpty() || t.isEmpty() || t.endsWith(unit.label)) {
            return t;
        }
        return t + " " + unit.label;
    }

    /**
     * Rebuilds the string on every call, so changes to text or unit show at once.
     */
    @Override
    public final int length() {
        return toString().length();
    }

    @Override
    public final char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }
}
