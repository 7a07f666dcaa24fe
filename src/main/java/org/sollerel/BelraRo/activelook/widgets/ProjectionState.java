/*
 * Immutable value made of a width, a height and a double prjWidth, compared by content.
 */
package org.sollerel.BelraRo.activelook.widgets;

public final class ProjectionState {
    public final int width;
    public final int height;
    public final double prjWidth;

    public ProjectionState(int width, int height, double prjWidth) {
        this.width = width;
        this.height = height;
        this.prjWidth = prjWidth;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ProjectionState)) return false;
        ProjectionState derived = (ProjectionState) other;
        if (this.width != derived.width) return false;
        if (this.height != derived.height) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Double.compare(this.prjWidth, derived.prjWidth) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = this.width * 31 + this.height;
        long bits = Double.doubleToLongBits(this.prjWidth);
        // Mixes in the double the same way Double.hashCode does, folding the high 32 bits into the
        // low ones, so values that compare equal above also get equal hashes.
        return result * 31 + (int) (bits ^ bits >>> 32);
    }

    @Override
    public String toString() {
        return "ProjectionState(width=" + this.width + ", height=" + this.height + ", prjWidth=" + this.prjWidth + ")";
    }
}
