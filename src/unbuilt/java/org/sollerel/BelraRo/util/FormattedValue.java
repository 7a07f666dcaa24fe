package org.sollerel.BelraRo.util;

public final class FormattedValue {
    public String text;
    public Unit unit;

    public FormattedValue() {
    }

    public FormattedValue(String text, Unit unit) {
        this.text = text;
        this.unit = unit;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof FormattedValue)) return false;
        FormattedValue other = (FormattedValue)o;
        return (text == other.text || (text != null && text.equals(other.text))) &&
                (unit == other.unit || (unit != null && unit.equals(other.unit)));
    }
}
