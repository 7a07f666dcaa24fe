package org.sollerel.BelraRo.widget;

public final class WidgetSpec {
    public final int zoneId;
    public final boolean enabled;
    public final WidgetType[] zones;

    public WidgetSpec(int zoneId, boolean enabled, WidgetType[] zones) {
        this.zoneId = zoneId;
        this.zones = zones;
        this.enabled = enabled;
    }
}
