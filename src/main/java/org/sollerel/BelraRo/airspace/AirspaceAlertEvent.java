/*
 * Event carrying a list of height warnings; Intrinsics.checkNotNullParameter throws when the list
 * is null. Equality and hash code depend only on that list, so two events with equal lists are
 * equal.
 */
package org.sollerel.BelraRo.airspace;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.sollerel.BelraRo.info.AirspaceHeightWarning;
import org.sollerel.BelraRo.util.DontObfuscate;

public final class AirspaceAlertEvent implements DontObfuscate {
    private final List<AirspaceHeightWarning> alerts;

    public AirspaceAlertEvent(List list) {
        Intrinsics.checkNotNullParameter(list, "alerts");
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
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals.
        if (!Intrinsics.areEqual(this.alerts, airspaceAlertEvent.alerts)) {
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
