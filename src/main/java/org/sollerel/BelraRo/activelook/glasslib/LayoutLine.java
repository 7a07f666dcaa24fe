/*
 * Immutable layout element describing a line from (x1,y1) to (x2,y2), with value equality over all
 * four coordinates in order.
 */
package org.sollerel.BelraRo.activelook.glasslib;

public final class LayoutLine extends LayoutItem {

    public final int x1;

    public final int y1;

    public final int x2;

    public final int y2;

    @Override
    public final String toString() {
        return (new StringBuilder())
                .append("LayoutLine(x1=").append(this.x1)
                .append(", y1=").append(this.y1)
                .append(", x2=").append(this.x2)
                .append(", y2=").append(this.y2).append(")")
                .toString();
    }

    public LayoutLine(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LayoutLine) {
                LayoutLine line = (LayoutLine)other;
                // A line is unequal to its reversed copy, since endpoints are compared slot by
                // slot.
                if (this.x1 == line.x1 && this.y1 == line.y1 && this.x2 == line.x2 && this.y2 == line.y2) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // For example (0,0,4,2) hashes to ((0*31+0)*31+4)*31+2 = 126.
        return ((this.x1 * 31 + this.y1) * 31 + this.x2) * 31 + this.y2;
    }
}
