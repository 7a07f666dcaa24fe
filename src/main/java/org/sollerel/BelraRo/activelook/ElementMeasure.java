/*
 * Immutable width and height pair compared by value, so two measures of the same size are equal
 * and hash alike.
 */
package org.sollerel.BelraRo.activelook;

public final class ElementMeasure
{
    public final int width;
    public final int height;

    public ElementMeasure(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ElementMeasure)) return false;
        final ElementMeasure other = (ElementMeasure)o;
        return this.width == other.width && this.height == other.height;
    }

    @Override
    public int hashCode() {
        int result = this.width;
        // Example: width 3 and height 4 give 3*31+4 = 97.
        result = result * 31 + this.height;
        return result;
    }

    @Override
    public String toString() {
        return "ElementMeasure(width=" + this.width + ", height=" + this.height + ")";
    }
}
