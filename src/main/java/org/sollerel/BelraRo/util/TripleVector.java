/*
 * Holds a Double array taken without copying, prints its first three entries and bases equality
 * and hashing on the array.
 */
package org.sollerel.BelraRo.util;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class TripleVector {
    public TripleVector(Double[] values) {
        this.values = values;
    }


    @Override
    public final String toString() {
        // Fewer than three entries make these reads throw ArrayIndexOutOfBoundsException.
        Double d0 = values[0];
        Double d1 = values[1];
        Double d2 = values[2];

        return "XVect(" + d0 + ", " + d1 + " " + d2 + ")" ;

    }


    public final Double[] values;

    @Override

    public final boolean equals(Object other) {

        if (this == other)
            return true;

        if (!(other instanceof TripleVector))
            return false;

        TripleVector other2 = (TripleVector) other;

        return Intrinsics.areEqual(values, other2.values);
    }

    @Override

    public final int hashCode() {

        // The hash comes from the array's contents, element by element.
        return Arrays.hashCode(values);

    }

}
