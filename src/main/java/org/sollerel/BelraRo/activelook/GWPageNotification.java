/*
 * Describes a rectangular notification on the glass screen together with the prebuilt instructions
 * that draw it. WidgetManager sends those instructions ahead of the widget output and uses the
 * rectangle to hide or trim the widgets underneath. Once the notification has expired,
 * WidgetManager fills the same rectangle with colour 0.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class GWPageNotification {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final List instructions;

    public GWPageNotification(final int y, final int width, final int height, ArrayList instructions)
    {
        // The constructor takes no x, so every notification starts at screen pixel 0.
        this.x = 0;
        this.y = y;
        this.width = width;
        this.height = height;
        this.instructions = instructions;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GWPageNotification)) {
            return false;
        }
        final GWPageNotification gwPageNotification = (GWPageNotification)o;
        return this.x == gwPageNotification.x && this.y == gwPageNotification.y && this.width == gwPageNotification.width && this.height == gwPageNotification.height && Intrinsics.areEqual(this.instructions, gwPageNotification.instructions);
    }

    @Override
    public final int hashCode() {
        // Uses the same multiply-by-31 scheme as the other records: the four ints first, then the
        // list hash.
        return (((this.x * 31 + this.y) * 31 + this.width) * 31 + this.height) * 31 + this.instructions.hashCode();
    }

    @Override
    public final String toString() {
        return "GWPageNotification(x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", instructions=" + this.instructions + ")";
    }
}
