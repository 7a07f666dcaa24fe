/*
 * Immutable layout element that places a text string at (x,y) and is compared and hashed by
 * position and text.
 */
package org.sollerel.BelraRo.activelook.glasslib;

import kotlin.jvm.internal.Intrinsics;

/**
 * @see LayoutLine
 * @see LayoutRect
 */
public final class LayoutText extends LayoutItem {

    public final int x;

    public final int y;

    public final String text;

    /**
     * Takes the text first and then the coordinates, unlike the field order.
     */
    public LayoutText(String txt, int x, int y) {
        super();
        this.x = x;
        this.y = y;
        this.text = txt;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LayoutText) {
                LayoutText textItem = (LayoutText) other;
                if (this.x != textItem.x) {
                    return false;
                }

                if (this.y != textItem.y) {
                    return false;
                }

                // areEqual compares the texts with equals and treats two nulls as equal.
                if (!Intrinsics.areEqual(this.text, textItem.text)) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // For example x=1, y=2 and text "A" (hash 65) give (31+2)*31+65 = 1088.
        return (this.x * 31 + this.y) * 31 + this.text.hashCode();
    }

    @Override
    public final String toString() {
        return (new StringBuilder())
                .append("LayoutText(x=").append(this.x)
                .append(", y=").append(this.y)
                .append(", txt=").append(this.text).append(")")
                .toString();
    }
}
