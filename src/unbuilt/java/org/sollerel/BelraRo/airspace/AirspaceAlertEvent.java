package org.sollerel.BelraRo.airspace;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

import java.util.List;

import org.sollerel.BelraRo.info.AirspaceHeightWarning;
import org.sollerel.BelraRo.util.DontObfuscate;

public final class AirspaceAlertEvent implements DontObfuscate {
    private final List<AirspaceHeightWarning> alerts;

    public AirspaceAlertEvent(List list) {
        n9_2.i("alerts", list);
        this.alerts = list;
    }

    public final List getAlerts() {
        return this.alerts;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AirspaceAlertEvent)) {
            return false;
        }
        AirspaceAlertEvent airspaceAlertEvent = (AirspaceAlertEvent) obj;
        if (!n9_2.c(this.alerts, airspaceAlertEvent.alerts)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.alerts.hashCode();
    }

    public final String toString() {
        return "AirspaceAlertEvent(alerts=" + this.alerts + ")";
    }
}
