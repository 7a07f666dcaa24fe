package org.sollerel.BelraRo.activelook;

public final class GWPageWidgetJsonCompanion {
    public final kotlinx.serialization.b_2 serializer() {
        return GWPageWidgetJsonSerializer.INSTANCE;
    }
}
