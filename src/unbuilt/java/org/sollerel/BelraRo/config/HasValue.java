package org.sollerel.BelraRo.config;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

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
            if (!n9_2.c(this.v, other.v)) {
                return false;
            }
        }

        return true;
    }
}
