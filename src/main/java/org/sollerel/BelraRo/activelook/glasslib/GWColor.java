/*
 * Immutable instruction that carries one color byte. GlassProcessor sends it only when it differs
 * from the previous color in the same batch, and since it has no position, translate returns it
 * unchanged.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class GWColor extends GWInstruction {

    public final byte color;

    @Override
    public final String toString() {
        return (new StringBuilder())
                .append("GWColor(c=").append(this.color).append(")")
                .toString();
    }

    public GWColor(byte color) {
        this.color = color;
    }

    @Override
    public final GWInstruction translate(int offsetX, int offsetY) {
        return this;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GWColor) {
                GWColor colorItem = (GWColor) other;
                return this.color == colorItem.color;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // The byte widens to an int and keeps its sign, so color -1 hashes to -1, and equal colors
        // always hash alike.
        return this.color;
    }
}
