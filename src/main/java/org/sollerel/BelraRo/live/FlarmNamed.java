/*
 * A PendingState holding only a display name, which must be non-null. equals, hashCode and
 * toString all use that single name, so instances with the same text are interchangeable as map
 * keys or set members.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

public final class FlarmNamed extends PendingState {

    public final String displayName;

    public FlarmNamed(String displayName) {
        super();
        Intrinsics.checkNotNullParameter(displayName, "displayName");
        this.displayName = displayName;
    }

    @Override
    public final String toString() {
        return "FlarmNamed(displayName=" + this.displayName + ")";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof FlarmNamed)) {
            return false;
        } else {
            FlarmNamed other = (FlarmNamed) o;
            return Intrinsics.areEqual(this.displayName, other.displayName);
        }
    }

    @Override
    public final int hashCode() {
        return this.displayName.hashCode();
    }
}
