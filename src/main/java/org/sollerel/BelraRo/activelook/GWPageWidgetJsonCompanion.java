/*
 * Hands out the shared serializer for widget placement records.
 */
package org.sollerel.BelraRo.activelook;

public final class GWPageWidgetJsonCompanion {
    public final kotlinx.serialization.KSerializer serializer() {
        return GWPageWidgetJsonSerializer.INSTANCE;
    }
}
