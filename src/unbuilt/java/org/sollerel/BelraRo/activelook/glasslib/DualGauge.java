package org.sollerel.BelraRo.activelook.glasslib;

import com.google.android.gms.internal.mlkit_vision_barcode.b1_2;
import kotlin.jvm.internal.Intrinsics;

public final class DualGauge extends b1_2 {
    public final GlassGauge gauge;

    public DualGauge(GlassGauge gauge) {
        super(0);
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
