/*
 * Value object pairing a FormattedValue with a ColorKind and two ints, bitmapLeft and
 * textTypeIndex. equals and hashCode both use all four fields, so two instances with equal
 * contents match in hashed collections.
 */
package org.sollerel.BelraRo.widget;

import kotlin.jvm.internal.Intrinsics;

import app.widget.draw.ColorKind;

import org.sollerel.BelraRo.util.FormattedValue;

public final class ColoredValue {
    public final int bitmapLeft;
    public final int textTypeIndex;
    public final ColorKind color;
    public final FormattedValue value;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Value(value=");
        builder.append(this.value);
        builder.append(", color=");
        builder.append(this.color);
        builder.append(", bitmapLeft=");
        builder.append(this.bitmapLeft);
        builder.append(", textTypeIndex=");
        builder.append(this.textTypeIndex);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Leaves bitmapLeft and textTypeIndex at 0.
     */
    public ColoredValue(FormattedValue value, ColorKind color) {
        this(value, color, 0, 0);
    }

    @Override
    public final boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(!(other instanceof ColoredValue)) {
            return false;
        } else {
            ColoredValue other_copy = (ColoredValue)other;
            // Compares value with areEqual, which tolerates null, and compares color by identity,
            // which is enough for enum constants.
            if(!Intrinsics.areEqual(this.value, other_copy.value)) {
                return false;
                
            } else if(this.color != other_copy.color) {
                return false;
            } else if(this.bitmapLeft != other_copy.bitmapLeft) {
                return false;
            } else {
                return this.textTypeIndex == other_copy.textTypeIndex;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals, combined with multiplier 31. It calls hashCode on
        // value and color directly, so both must be non-null.
        return ((this.value.hashCode() * 31 + this.color.hashCode()) * 31 + this.bitmapLeft) * 31 + this.textTypeIndex;
    }

    public ColoredValue(FormattedValue value) {
        // Defaults the color to ColorKind.NORMAL.
        this(value, ColorKind.NORMAL, 0, 0);
    }

    public ColoredValue(FormattedValue value, ColorKind color, int bitmapLeft, int textTypeIndex) {
        super();
        this.value = value;
        this.color = color;
        this.bitmapLeft = bitmapLeft;
        this.textTypeIndex = textTypeIndex;
    }
}
