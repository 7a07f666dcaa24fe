/*
 * Wraps a GlassGauge as a StoredChild, passing 0 to the parent constructor. Equality, hash and
 * text form come entirely from the wrapped gauge.
 */
package org.sollerel.BelraRo.activelook.glasslib;


import kotlin.jvm.internal.Intrinsics;

public final class DualGauge extends StoredChild {

    public final GlassGauge gauge;

    public DualGauge(GlassGauge gauge) {
        super(0);
        // A null gauge is rejected here, so the later hashCode and toString calls on it always
        // have an object.
        Intrinsics.checkNotNullParameter(gauge, "gauge");
        this.gauge = gauge;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DualGauge)) return false;
        DualGauge dualGauge = (DualGauge) obj;
        if (!Intrinsics.areEqual(this.gauge, dualGauge.gauge)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.gauge.hashCode();
    }

    @Override
    public final String toString() {
        return "DualGauge(gauge=" + this.gauge + ")";
    }
}
