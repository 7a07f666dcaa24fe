/*
 * Comparator that delegates to a two-argument function and converts the function's Number result
 * into an int.
 */
package org.sollerel.BelraRo.bootstrap;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function2;

import java.util.Comparator;

public final class FunctionComparator implements Comparator {
    public final Function2 compareFunction;
    public final int kind;

    public FunctionComparator(Function2 compareFunction, int kind) {
        this.kind = kind;
        this.compareFunction = compareFunction;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Every branch calls the same function; only kind 0 first checks that the function is
        // non-null and throws if it is not. A result that is not a Number throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                Function2 compareFunction = this.compareFunction;
                Intrinsics.checkNotNullParameter(compareFunction, "$tmp0");
                return ((Number) compareFunction.invoke(a, b)).intValue();
            case 1: {
                return ((Number) this.compareFunction.invoke(a, b)).intValue();
            }
            default: {
                return ((Number) this.compareFunction.invoke(a, b)).intValue();
            }
        }
    }
}
