/*
 * Wraps one value so that two wrappers are equal exactly when their values are, with null equal
 * only to null and hashing to 0; toString shows the value.
 */
package org.sollerel.BelraRo.config;

import kotlin.jvm.internal.Intrinsics;

public final class HasValue {
    public final Object v;

    public HasValue(Object v) {
        this.v = v;
    }

    @Override
    public String toString() {
        return "HasValue(v=" + this.v + ")";
    }

    @Override
    public int hashCode() {
        return this.v == null ? 0 : this.v.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof HasValue)) {
                return false;
            }

            HasValue other = (HasValue)o;
            if (!Intrinsics.areEqual(this.v, other.v)) {
                return false;
            }
        }

        return true;
    }
}
