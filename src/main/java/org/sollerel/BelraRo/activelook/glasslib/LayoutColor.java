/*
 * Layout item carrying one colour byte, with equality and hash based on that byte alone.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutColor extends LayoutItem {
    /**
     * The byte is signed, so values above 127 print as negative in toString. For example, 200
     * prints as -56.
     */
    public final byte color;

    @Override
    public final String toString() {
        return "LayoutColor(c=" + this.color + ")";
    }

    public LayoutColor(byte color) {
        this.color = color;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LayoutColor)) return false;
        LayoutColor layoutColor = (LayoutColor) obj;
        if (this.color != layoutColor.color) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return Byte.valueOf(this.color).hashCode();
    }
}
