/*
 * Immutable point with x, y and a control-point code checked by ControlPoint.checkValid, compared
 * by value over all three fields.
 */
package org.sollerel.BelraRo.activelook;


public final class TPoint {
    public final int x;
    public final int y;
    public final int cp;

    public TPoint(int x, int y, int cp) {
        // Validation runs before any field is set, so an invalid cp throws and no point is
        // created.
        ControlPoint.checkValid("cp", cp);
        this.x = x;
        this.y = y;
        this.cp = cp;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof TPoint)) {
            return false;
        }
        TPoint point = (TPoint) other;
        if (this.x != point.x) {
            return false;
        }
        if (this.y != point.y) {
            return false;
        }
        return this.cp == point.cp;
    }

    @Override
    public final int hashCode() {
        // Computed as (x*31 + y)*31 plus the cp ordinal. For example, x 2, y 3 and ordinal 1 give
        // (62 + 3)*31 + 1 = 2016.
        return ControlPoint.ordinalOf(this.cp) + (this.x * 31 + this.y) * 31;
    }

    @Override
    public final String toString() {
        return "TPoint(x=" + this.x + ", y=" + this.y + ", cp=" + ControlPoint.nameOf(this.cp) + ')';
    }
}
