/*
 * Layout item selecting a font by a single byte id, compared and hashed by that id.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutFont extends LayoutItem {
    public final byte fontId;

    @Override
    public final String toString() {
        return "LayoutFont(f=" + this.fontId + ")";
    }

    public LayoutFont(byte fontId) {
        this.fontId = fontId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LayoutFont)) return false;
        LayoutFont layoutFont = (LayoutFont) obj;
        if (this.fontId != layoutFont.fontId) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The byte is widened to int, giving the same value as Byte.hashCode. Negative ids
        // therefore give negative hashes.
        return this.fontId;
    }
}
