/*
 * Immutable instruction for a straight line from (x1,y1) to (x2,y2), which GlassProcessor passes
 * to drawLine with the coordinates in that order. Endpoint order is part of its identity: equals
 * and hashCode compare each coordinate in its own slot, so a line and its reversed copy are
 * unequal.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class GWLine extends GWInstruction {

    public final int x1;

    public final int y1;

    public final int x2;

    public final int y2;

    @Override
    public final GWInstruction translate(int offsetX, int offsetY) {
        return new GWLine(
                this.x1 + offsetX,
                this.y1 + offsetY,
                this.x2 + offsetX,
                this.y2 + offsetY);
    }

    @Override
    public final String toString() {
        return "GWLine(x1=" + this.x1 + ", y1=" + this.y1 + ", x2=" + this.x2 + ", y2=" + this.y2 + ")";
    }

    public GWLine(int x1, int y1, int x2, int y2) {
        super();
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof GWLine) {
                GWLine line = (GWLine) other;
                if (this.x1 != line.x1) {
                    return false;
                }

                if (this.y1 != line.y1) {
                    return false;
                }

                if (this.x2 != line.x2) {
                    return false;
                }

                if (this.y2 != line.y2) {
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
        // Uses the usual multiplier of 31; for example (1,2,3,4) gives ((31+2)*31+3)*31+4 = 31810.
        return ((this.x1 * 31 + this.y1) * 31 + this.x2) * 31 + this.y2;
    }
}
