package org.sollerel.BelraRo.activelook.glasslib;

import com.google.android.gms.internal.mlkit_vision_barcode.b1_2;
import com.google.android.gms.internal.mlkit_vision_common.n9_2;

public final class DualGauge extends b1_2 {
    public final GlassGauge gauge;

    public DualGauge(GlassGauge gauge) {
        super(0);
        n9_2.i("gauge", gauge);
        this.gauge = gauge;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DualGauge)) return false;
        DualGauge dualGauge = (DualGauge) obj;
        if (!n9_2.c(this.gauge, dualGauge.gauge)) return false;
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
