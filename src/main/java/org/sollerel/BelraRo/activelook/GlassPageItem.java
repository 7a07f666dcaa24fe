/*
 * Value type that places a text layout at an x, y position on a glass page; equality and hash
 * cover both coordinates and the layout.
 */
package org.sollerel.BelraRo.activelook;

import kotlin.jvm.internal.Intrinsics;

public final class GlassPageItem {
    public final int x;
    public final int y;
    public final TextLayoutBase layout;

    public GlassPageItem(int x, int y, TextLayoutBase layout) {
        this.x = x;
        this.y = y;
        this.layout = layout;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GlassPageItem)) return false;
        GlassPageItem that = (GlassPageItem) other;
        if (this.x != that.x) return false;
        if (this.y != that.y) return false;
        return Intrinsics.areEqual(this.layout, that.layout);
    }

    @Override
    public int hashCode() {
        int result = this.x;
        result = result * 31 + this.y;
        // Example: x 2 and y 5 give 2*31+5 = 67, then 67*31 plus the layout's hash; a null layout
        // would throw here, though equals accepts it.
        result = result * 31 + this.layout.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "GlassPageItem(x=" + this.x + ", y=" + this.y + ", layout=" + this.layout + ")";
    }
}
